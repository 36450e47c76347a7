import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.StringTokenizer;

/**
  The main class of the PaperPhotoCube.
  The main function of this class is to create the SplashWindow,
  the PPCFrame and the PPCDialogRegister.
*/
class PaperPhotoCube
{
  static PPCFrame            frMain;
  static PPCDialogRegister   regDialog;

  public static void main(String args[]) {
    start();
  }
/**
  The start method is called by the main method.

  It shows the splash screen window, creates the main frame, reads the
  registration information from the license file and shows the
  registration dialog if the product is not registered.
*/
  public static void start() {
    String cPath = System.getProperty("java.class.path");
    String jarFileSpec = "PaperPhotoCube.jar";
    // The bare jar name is replaced by the matching class path entry. The path is split on the
    // platform's path separator and the last matching entry wins. Without a match the bare name is
    // kept.
    if (cPath.indexOf(jarFileSpec)!= -1) {
      StringTokenizer st = new StringTokenizer(cPath, File.pathSeparator);
      while (st.hasMoreTokens()) {
        try {
          String tok = st.nextToken();
          if (tok.indexOf(jarFileSpec)!= -1) {
            jarFileSpec = tok;
          }
        } catch (Exception e) {
        }
      }
    }
    // ************ Generate SPLASHSCREEN ***********************
  
    Image imBg = null;
    // Splash loading failures are ignored, which leaves imBg null.
    Win3BMPFile bmpFile = new Win3BMPFile();
    try {
      InputStream is = new ByteArrayInputStream(JarExtractor.getResource(
          jarFileSpec,"ppcsplash.bmp"));
      bmpFile.read(is);
      is.close();
      MemoryImageSource mis = bmpFile.makeImageSource();
      imBg  = Toolkit.getDefaultToolkit().createImage(mis);
    // ***** End Load Background Image *******
    } catch (Exception e) { }
    Frame temp = new Frame();
    MediaTracker mt = new MediaTracker(temp);
    mt.addImage(imBg,0);
    try {
      // This waits until the splash image has fully loaded before the window shows it.
      mt.waitForID(0);
      mt.removeImage(imBg,0);    
    } catch (Exception e) { }
    SplashWindow sw = new SplashWindow(temp, imBg);
    sw.setVisible(true);
    sw.toFront();

    // End SplashScreen

    frMain = new PPCFrame("PaperPhotoCube(TM)", jarFileSpec);
    frMain.setSize(640,480);
    // The default has registered false, so a failed read below still shows the registration
    // dialog. That dialog ends the program if it also cannot read the file.
    PPCRegInfo reginfo = new PPCRegInfo();
    String licensePath = System.getProperty("java.home")+File.separator+
                  "PaperPhotoCube"+File.separator;
    try {
      FileInputStream fis = 
              new FileInputStream(licensePath + "PPCLicense.dat");
      ObjectInputStream ois = new ObjectInputStream(fis);
        //must cast into the intended object type
      reginfo = (PPCRegInfo)ois.readObject();
      reginfo.useCount++;
      ois.close();
    } catch (Exception e) {
      new MessageDialog(
              frMain,
              "Error:\nUnable to read license file: " + licensePath + "PPCLicense.dat",
            "PaperPhotoCube",
              true);
    }
    frMain.setRegInfo(reginfo);
    if (!reginfo.registered) {
      regDialog = new PPCDialogRegister(frMain, true);
      // A modal dialog blocks here until it is disposed or the program exits, so the main frame
      // appears only afterwards.
      regDialog.setVisible(true);
    }
    sw.setVisible(false);
    frMain.setVisible(true);
    frMain.toFront();
    sw.dispose();
    imBg = null;
    // ************* End SplashScreen Display **********************
  } // End start()
} // End Class
