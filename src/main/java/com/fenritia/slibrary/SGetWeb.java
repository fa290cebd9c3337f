/*
 * Small HTTP client: an instance gathers query parameters and request headers, then performs
 * connect or downloadFile with them. Both calls append to one error text kept for the instance's
 * lifetime and read back through getErrors; nothing in the class clears it, so once an error is
 * recorded checkForServerErrors stops inspecting responses and downloadFile stops renaming.
 * connect returns the response body as text, while downloadFile streams to a prefixed temporary
 * file and renames it to the final name only when no error exists.
 */
package com.fenritia.slibrary;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

public class SGetWeb
{

	/**
	 * Prepended to the target name while downloading, so an incomplete download is never written
	 * under the final name.
	 */
	public static final String TEMPORAL_FILENAME_PREFIX = "____";
		
    private ArrayList<Parameter> parameters;
    private ArrayList<Parameter> site_properties;
    private SString errors;
    private int response_status_code;

    /**
     * Name/value pair used both for query parameters and for request headers.
     */
    public class Parameter
    {
        String name;
        String value;
    }

    public static class Properties
    {
        public static final String CONTENT_TYPE = "Content-Type";

        public class Content_Type
        {
            public static final String JSON = "application/json";
        }
    }

    public static class Method
    {
        public static final String POST = "POST";
        public static final String GET = "GET";
        public static final String PUT = "PUT";
    }

    /**
     * Form-encodes as UTF-8, so "a b&c" becomes "a+b%26c"; null text makes the encoder throw and
     * the result is null.
     */
    public static String encodeURL(String text)
    {
    	String result = null;
		try
		{
			result = URLEncoder.encode(text, StandardCharsets.UTF_8.toString());
		}
		catch (Exception e)
		{
		}
    	return result;
    }
		
    public int get_response_status_code(){
        return response_status_code;
    }
    private void addError(String error)
    {
        if (errors == null)
        {
            errors = new SString();
        }
        errors.append(error);
    }
	/**
	 * Null both when nothing was recorded and when the recorded text is empty.
	 */
	public String getErrors()
	{
		if (errors == null) return null;
		if (errors.length()== 0) return null;
        return errors.str();
	}
    public void addParameter(String name, String value)
    {
        if (parameters == null)
        {
            parameters = new ArrayList<Parameter>();
        }
        Parameter par = new Parameter();
        par.name = name;
        par.value = value;
        parameters.add(par);
    }
    public void addSiteProperty(String name, String value)
    {
        if (site_properties == null)
        {
            site_properties = new ArrayList<Parameter>();
        }
        Parameter par = new Parameter();
        par.name = name;
        par.value = value;
        site_properties.add(par);
    }
    public void addSiteProperty_Json()
    {
        addSiteProperty(Properties.CONTENT_TYPE, Properties.Content_Type.JSON);
    }

    /**
     * Builds "?a=1&b=2" in insertion order, or an empty string without parameters; names and
     * values go in as given, so values needing escaping should pass through encodeURL first.
     */
    public String getUrlParamLine()
    {
        SString urlsuffix = new SString();
        if (parameters != null)
        {
            for (int i = 0; i < parameters.size(); i++)
            {
                if (urlsuffix.length() > 0)
                {
                    urlsuffix.append("&");
                } else
                {
                    urlsuffix.append("?");
                }
                urlsuffix.append(parameters.get(i).name + "=" + parameters.get(i).value);
            }
        }
        return urlsuffix.str();
    }

    /**
     * Only HTTP 200 counts as success: its body is returned with each line ending in '\n'. Any
     * other status reads the error stream into the error text and returns an empty string, as does
     * a caught exception, which is recorded with the URL. The connection is disconnected
     * afterwards whenever one was opened.
     */
    public String connect(String url, String method, String content_request)
    {
        SString result = new SString();
        String stUrl = null;
        HttpURLConnection conn=null;
        try
        {
            stUrl = url + getUrlParamLine();
            URL wurl = new URL(stUrl);
            boolean openSecured = (stUrl.indexOf("https://") == 0);
            if (openSecured)
            {
                conn = (HttpsURLConnection)wurl.openConnection();
            }
            else
            {
                conn = (HttpURLConnection)wurl.openConnection();
            }
     
            // Null keeps HttpURLConnection's default, GET.
            if (method != null)
            {
                conn.setRequestMethod(method);
            }
            if (site_properties != null)
            {
                for (int i = 0; i < site_properties.size(); i++)
                {
                    conn.setRequestProperty(site_properties.get(i).name, site_properties.get(i).value);
                }
            }
            if (content_request != null)
            {
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream(), "utf-8");
                wr.write(content_request);
                wr.flush();
            }
            response_status_code = conn.getResponseCode();


            if (response_status_code == HttpURLConnection.HTTP_OK)
            {
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                String line = null;
                while ((line = br.readLine()) != null)
                {
                    result.append(line + "\n");
                }
                br.close();
            }
            else
            {
                // getErrorStream returns null when there is no error data; an empty stream keeps
                // the read loop the same.
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getErrorStream() != null ? conn.getErrorStream() : InputStream.nullInputStream(), "utf-8"));
                String line = null;
                SString err=new SString();
                while ((line = br.readLine()) != null)
                {
                    err.append(line + "\n");
                }
                br.close();
                addError("Web response error: "+err.str()+" *** "+conn.getResponseMessage() );
            }
    		// Looks for an "<error>" body even after a 200 response.
    		checkForServerErrors(result);
        }
        catch (Exception e)
        {
            addError(e.getMessage()+" url="+stUrl);
        }
        if (conn != null)
            conn.disconnect();
        return result.str();
    }

    /**
     * Reads 4096 bytes at a time into pathname + prefix + filename, so pathname needs its trailing
     * separator. Progress is reported only when more than timeReportMs passed since the last
     * report. The download fails when the first buffer holds an error element, when a server error
     * is found, or when no bytes arrived; the temporary file then stays in place.
     */
    public void downloadFile(String url, String pathname, String filename, int timeReportMs, SLog_Progress_Listener reportProgress)
    {
        BufferedInputStream in = null;
        FileOutputStream fout = null;
        SString prefixResult = new SString();
        int totalCount=0;

        String urlPath = url + getUrlParamLine();
        try
        {
            in = new BufferedInputStream(new URL(urlPath).openStream());
            fout = new FileOutputStream(pathname+TEMPORAL_FILENAME_PREFIX+filename);
            final int BUFFER_SIZE = 4096;
            byte data[] = new byte[BUFFER_SIZE];
            int count;

            String firstChunk = null;
            long lastTime = System.currentTimeMillis();

            while ((count = in.read(data, 0, BUFFER_SIZE)) != -1)
            {
            	if( firstChunk == null )
            		{
            			firstChunk = new String( data );
            		}
                fout.write(data, 0, count);
                if( totalCount == 0 )
                {
                	prefixResult.append(data);
                }
                totalCount += count;
                if( reportProgress != null )
                {
                	if( System.currentTimeMillis()-lastTime > timeReportMs )
                	{
                		// Integer division by 1000: 1,234,567 bytes reports 1234 KB.
                		reportProgress.report("Downloading "+filename+" "+ SConvert.numberToStr( "#,###", totalCount/1000 )+"KB");
                		lastTime=System.currentTimeMillis();


                	}
                }
            }

            String error = SXml.get( firstChunk, "error" );
            if( error != null )
            {
                addError("Server Error: "+error+" / Error Downloading File. Name:" + filename + " Url:" + urlPath);
            }
        }
        catch (Exception e)
        {
            addError("Error Downloading File. Name:" + filename + " Url:" + urlPath + " Description:"+ SString.nullToText(e.getMessage())+" / "+e.getClass().getName() );
        }
        finally
        {
			try
			{
				if (in != null)
				{
					in.close();
				}
				if (fout != null)
				{
					fout.close();
				}
			}
			catch (Exception e)
			{
				addError(e.getMessage());
			}
        }

        checkForServerErrors(prefixResult);

        // Zero bytes counts as failure only when no other error already explains it.
        if( errors == null )
        {
        	if( totalCount == 0 )
        	{
        		addError("No data or file could not be found: "+filename );
        	}
        }

        if( errors == null )
        {
            boolean renamed = SFile.renameFile(pathname+TEMPORAL_FILENAME_PREFIX + filename, pathname + filename);
            if (!renamed)
            {
                String error = "Could not rename file: "+TEMPORAL_FILENAME_PREFIX+filename;
                addError(error);
            }
        }

    }

    /**
     * Checks only while no error is recorded, so a server error is not stacked onto an earlier
     * cause.
     */
    private void checkForServerErrors(SString response)
    {
        if (errors == null)
        {
            String error = checkServerError(response);
            if( error != null )
            {
                addError(error);
            }
        }
    }

    /**
     * Needs a body starting with "<error>" with "</error>" after the first '>'; "<error>bad
     * key</error>" gives "Server Error: bad key". Other bodies, or empty text from SXml.get, give
     * null.
     */
    public static String checkServerError(SString response)
    {
        if (response.charAt(0) == '<')
        {
            if (response.hasPrefix("<error>"))
            {
                int i0 = response.indexOf(">");
                int i1 = response.indexOf("</error>");
                if (i0 >= 0 && i1 > i0)
                {
                    String err = SXml.get(response, "error");
                    if (err.length() > 0)
                    {
                    	return "Server Error: " + err;
                    }
                }
            }
        }
        return null;
    }
}
