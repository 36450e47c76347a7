/*
 * Holds the registration state that is serialized to and read from the license file.
 */
import java.io.Serializable;

  class PPCRegInfo implements Serializable {
    
    public boolean registered = false;
    public long    time;
    public int     useCount;
    public String  username = "";
    public String  company = "";
  }
