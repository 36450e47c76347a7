public class RotProduct
{
	/**
	 * Shifts each letter of the input through the alphabet by the given number of places,
	 * keeping its case. Other characters are left unchanged.
	 * @param input the string to run thru and analyse
	 * @param rotate the number of places to rotate each character by
	 * @return String the analysed string, or null if the input is null or empty.
	 */
	public static String getRotProduct(String input, int rotate)
	{
		String retval = "";
		String lowerAlpha = "abcdefghijklmnopqrstuvwxyz";
		String upperAlpha = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		
		
		if ((input == null) || (input.length() < 1)) return null;
		
		for (int i=0; i<input.length(); i++)
		{
			char ch = input.charAt(i);		
			char apf = ' ';

			// Characters outside a-z and A-Z pass through unchanged. With rotate 3, 'y' becomes
			// 'b' because (24 + 3) % 26 = 1.
			if (lowerAlpha.indexOf(ch) != -1)
			{
				apf = (char) lowerAlpha.charAt((lowerAlpha.indexOf(ch) + rotate) % 26);
			}
			else
			if (upperAlpha.indexOf(ch) != -1)				
			{
				apf = (char) upperAlpha.charAt((upperAlpha.indexOf(ch) + rotate) % 26);
			}
			else
			{
				apf = (char) ch;
			}
			
			
			retval += apf;
		}
		return retval;
	}


}
