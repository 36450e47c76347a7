/** This class builds a registration key from an input name.
 */
public class PPCBuildRegKey {

  /** Builds the registration key from the letters of the user name
   *  followed by a fixed suffix.
   */
  public static String getRegKey(String userNameStr) {
    int shifty = 3;
    int sumTerm = 288;

    // key starting values
    String userNameLowerCase = userNameStr.trim().toLowerCase();
    String userName = "";
    String keyConst = "novalensxxxx";

    // remove any non-letters from userNameStr
    int stringLength = userNameLowerCase.length();
    // Only characters that Character.isLowerCase accepts are kept, so digits, spaces and
    // punctuation never change the key.
    for (int i=0;i<stringLength;i++) {
      char ch = userNameLowerCase.charAt(i);
      if (Character.isLowerCase(ch)) {
        userName = userName + ch;
      }
    }
    // add keyConst suffix
    userName = userName + keyConst;

    String tempKeyStr = userName.substring(2,3) +
                        userName.substring(6,7) +
                        userName.substring(11,12);

    tempKeyStr = RotProduct.getRotProduct(tempKeyStr, shifty);

    // three character sums form the numeric part of the key
    int keyint1 = userName.charAt(0) + userName.charAt(1) + userName.charAt(3) - sumTerm;
    int keyint2 = userName.charAt(4) + userName.charAt(5) + userName.charAt(7) - sumTerm;
    int keyint3 = userName.charAt(8) + userName.charAt(9) + userName.charAt(10) - sumTerm;

    String regKeyStr = tempKeyStr.substring(0,1) +
                       tempKeyStr.substring(1,2) +
                       keyint1 + keyint2 + keyint3 +
                       tempKeyStr.substring(2,3);

    return regKeyStr;
  } // End getRegKey()
} // End Class
