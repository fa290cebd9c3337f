/*
 * Wraps one Jackson ObjectMapper configured so that beans without properties serialise and unknown
 * JSON fields are ignored, reachable through a lazily created shared instance. Serialisation
 * registers a filter under the id "filters", which only affects classes that name that filter
 * through Jackson's filter annotation.
 */
package com.fenritia.slibrary;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.ser.FilterProvider;
import com.fasterxml.jackson.databind.ser.impl.SimpleBeanPropertyFilter;
import com.fasterxml.jackson.databind.ser.impl.SimpleFilterProvider;

import java.util.Set;

public class SJson
{
  static private SJson sjson = null;

  static public SJson get()
  {
    if (sjson == null)
    {
      sjson = new SJson();
    }
    return sjson;
  }

  private ObjectMapper mapper = new ObjectMapper();

  public ObjectMapper getMapper()
  {
    return this.mapper;
  }

  /**
   * Public, so separately created instances get their own mapper with the same settings.
   */
  public SJson()
  {

  mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
  mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
  }

  public <T> T getObjectFromText(String text, Class<T> valueType) throws Exception
  {
    return mapper.readValue(text, valueType);
  }

  public String getStringFromObject(Object object) throws Exception
  {
    return getStringFromObject(object, null);
  }


  /**
   * filter_set names properties to omit; null registers an empty exclusion list, so everything is
   * written. The filter is registered either way because Jackson fails on a class naming "filters"
   * when no such filter is provided.
   */
  public String getStringFromObject(Object object, Set<String> filter_set) throws Exception
  {
    String result;
    if (filter_set == null)
    {
      FilterProvider filters
              = new SimpleFilterProvider().addFilter("filters",
                      SimpleBeanPropertyFilter.serializeAllExcept(new String[]
                      {
                      }));
      result = mapper.writer(filters).writeValueAsString(object);
    }
    else
    {
      FilterProvider filters
              = new SimpleFilterProvider().addFilter("filters",
                      SimpleBeanPropertyFilter.serializeAllExcept(filter_set));
      result = mapper.writer(filters).writeValueAsString(object);
     }
    return result;
  }
}
