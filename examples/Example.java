import com.fenritia.slibrary.SConvert;
import com.fenritia.slibrary.SDate;
import com.fenritia.slibrary.SDocXml;

/**
 * A plain program that uses the built library: spells a number, parses and formats a date, and
 * builds XML with SDocXml and reads a value back.
 */
public class Example
{
	public static void main(String[] args)
	{
		System.out.println(SConvert.numberToStr("~letters(2;0)", 1234.5));
		System.out.println(SConvert.numberToStr("~letters(0;1)", 21));

		SDate date = new SDate("15/03/2024 10:20:30");
		date.addMonths(1);
		System.out.println(date.getString("yyyy-MM-dd HH:mm:ss"));

		SDocXml doc = new SDocXml();
		doc.addString("customer/name", "Ana & Luis");
		doc.addDouble("customer/balance", 1500.25);
		System.out.print(doc.getXml());
		System.out.println(doc.getString("customer/name"));
	}
}
