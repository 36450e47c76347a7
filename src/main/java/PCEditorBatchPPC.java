import java.io.File;
import java.io.IOException;

/** <p>This class contains methods used by the panel editor. These methods
    run the external jpeg tools (<code>cropjpeg</code>, <code>jpegtran</code>,
    <code>djpeg</code> and <code>bmptojpg</code>) that are installed with
    the Java runtime.</p>
*/

public class PCEditorBatchPPC
{

  
  /** Produces a jpeg image by scaling an input jpeg file using the 
   *  <code>-bestfit</code> argument of 
   *  [${java.home}\bin\cropjpeg.exe] and waits for it to finish. 
   *  @param inputFilename the absolute file specification of the input jpeg image.
   *  @param outputFilename the absolute file specification of the output jpeg image.
   *  @param side the value passed to <code>-bestfit</code>.
   *  @return the exit value of cropjpeg; 0 means the operation was successful, and -1 that
   *  cropjpeg could not be started or the wait was interrupted.
  */

  public static int SaveBestFit(String inputFilename
          ,String outputFilename
          ,int side) 
  {
    // Stays 0 only when cropjpeg exits with 0; otherwise it takes the tool's exit value.
    int error=0;

    // Build parameters
    String javaHome  = System.getProperty("java.home");
    // The path comes from java.home, so cropjpeg must be in the bin directory of the running Java
    // runtime.
    String cropjpegPath = 
       javaHome+File.separator+"bin"+File.separator+"cropjpeg.exe";

    // The leading space separates the arguments from the executable path, because the whole
    // command is one concatenated string.
    String otfStr = " -outfile \""+outputFilename+"\" ";
    String otfBestFitStr = otfStr+
      "-bestfit "+side+" ";
    // The quotes keep each file specification together, and the input file is always the last
    // argument.
    String param = otfBestFitStr+"\""+inputFilename+"\"";
    Runtime rt  = Runtime.getRuntime();
    Process process = null;
 
 		try {
 		    // Runtime.exec(String) splits this single command string at whitespace into the
 		    // program and its arguments.
 		    process = rt.exec(cropjpegPath+param);
        try{
          // exitValue throws IllegalThreadStateException while the process is still running, so
          // the wait has to come first.
          process.waitFor();
        }catch(InterruptedException e){
         System.err.println("Cropjpeg interrupted");
         return -1;
        }

 		}
 		catch(IOException e){
      System.out.println("Can't execute:\n"+cropjpegPath+"\nParams: \n"+param);
      return -1;
    }
    // exitValue=0 means no error
    error=process.exitValue();
    if (!(error==0)) {
      System.out.println("SaveBestFit failed for:\n" + outputFilename);
    }
    
    return error;
  }



  /** Produces a jpeg image from an input jpeg file by running 
   *  [${java.home}\bin\cropjpeg.exe] with the given arguments 
   *  and waits for it to finish. 
   *  @param inputFilename the absolute file specification of the input jpeg image.
   *  @param outputFilename the absolute file specification of the output jpeg image.
   *  @param canvasStr the cropjpeg arguments placed after the output file.
   *  @return the exit value of cropjpeg; 0 means the operation was successful, and -1 that
   *  cropjpeg could not be started or the wait was interrupted.
  */

  public static int Restore(String inputFilename
          ,String outputFilename
          ,String canvasStr) {
    int error=0;

    // Build parameters
    String javaHome  = System.getProperty("java.home");
    String cropjpegPath = 
       javaHome+File.separator+"bin"+File.separator+"cropjpeg.exe";

    String otfStr = " -outfile \""+outputFilename+"\" ";
    String otfCanvasStr = otfStr+
      canvasStr;
    String param = otfCanvasStr+"\""+inputFilename+"\"";
    Runtime rt  = Runtime.getRuntime();
    Process process = null;
 
 		try {
 		    process = rt.exec(cropjpegPath+param);
        try{
          process.waitFor();
        }catch(InterruptedException e){
         System.err.println("Cropjpeg interrupted");
         return -1;
        }

 		}
 		catch(IOException e){
      System.out.println("Can't execute:\n"+cropjpegPath+"\nParams: \n"+param);
      return -1;
    }
    // exitValue=0 means no error
    error=process.exitValue();
    if (!(error==0)) {
      System.out.println("Restore failed for:\n" + canvasStr);
    }
    
    return error;
  }






  /** Returns a process that produces a jpeg image for a paper cube from a 
   *  jpeg input file, using the <code>-printcube</code> argument of 
   *  [${java.home}\bin\cropjpeg.exe]. 
   *  @param inputSpec the absolute file specification of the input jpeg image.
   *  @param maskSpec the file name of the template in ${java.home}\bin.
   *  @param placedSpec the absolute file specification of the output jpeg image.
   *  @return the running process, or <code>null</code> if the template does 
   *  not exist or the process could not be started.
   */
  public static Process CreatePaperCube(String inputSpec
          ,String maskSpec
          ,String placedSpec) {

    String javaHome = System.getProperty("java.home");
    String maskPath = javaHome + File.separator+"bin"+File.separator+ maskSpec;

    File maskFile = new File(maskPath);
    // The template is checked before cropjpeg starts, so a missing template returns null instead
    // of a process that fails.
    if (!maskFile.exists()) {
      System.out.println("Template File does not exist:\n"+maskPath);
      return null;
    }

    // Build parameters
    String placerPath = "\""+javaHome+ File.separator+"bin"+File.separator+ maskSpec+"\"";

    String placerExePath = javaHome + File.separator+"bin"+File.separator+"cropjpeg.exe";

    String otfStr = " -outfile \""+placedSpec+"\" ";
    String otfPrintcubeStr = otfStr+
      "-printcube " + placerPath + " ";
    String param = otfPrintcubeStr+"\""+inputSpec+"\"";
    System.out.println("command:"+placerExePath+"\n");
    System.out.println("Param:"+param);
    Runtime rt  = Runtime.getRuntime();
    Process process = null;
    
 		try {
 		    // There is no wait here. The caller owns the returned process and must wait for it
 		    // before reading placedSpec.
 		    process = rt.exec(placerExePath+param);
 		}
 		catch(IOException e){
      System.out.println("Can't execute:\n"+placerExePath+"\nParams: \n"+param);
    }
    return process;
  }

  /** Produces a montage jpeg image using the <code>-montage</code> argument 
   *  of cropjpeg.exe in the parent directory of ${java.home}, 
   *  and waits for it to finish. 
   *  @param nouter the first value passed to <code>-montage</code>.
   *  @param nBlend used to compute the cell size: 256/nBlend if below 200, 
   *  otherwise the cell size is 4.
   *  @param inputFileSpec the absolute file specification of the input jpeg image.
   *  @param outputFileSpec the absolute file specification of the output jpeg image.
   *  @return the exit value of cropjpeg; 0 means the operation was successful, and -1 that
   *  cropjpeg could not be started or the wait was interrupted.
  */
  public static int CreateMontage(int nouter
          ,int nBlend
          ,String inputFileSpec
          ,String outputFileSpec) {

    // Cell size is 256/nBlend with integer division when nBlend is below 200, e.g. 16 gives 16 and
    // 3 gives 85. From 200 upward it is 4. An nBlend of 0 throws ArithmeticException, and a
    // negative nBlend gives a negative size.
    int side = 4;
    int error = 0;
    if (nBlend<200) {
      side = 256/nBlend;
    }
    String javaHome  = System.getProperty("java.home");
    // This drops the last path element, so for java.home C:\app\jre the tool is
    // C:\app\cropjpeg.exe, not the bin copy used elsewhere. A java.home with no separator makes
    // substring throw.
    javaHome = javaHome.substring(0, javaHome.lastIndexOf(File.separator));
    String montagePath = javaHome+File.separator+"cropjpeg.exe";

    String otfStr = " -outfile \""+outputFileSpec+"\" ";
    String otfMontageStr = otfStr+
      "-montage "+nouter+" "+side+" "+side+" ";
    String param = otfMontageStr+"\""+inputFileSpec+"\"";
    System.out.println("command:"+montagePath+"\n");
    System.out.println("Param:"+param);
    Runtime rt  = Runtime.getRuntime();
    Process process = null;

 		try {
 		    process = rt.exec(montagePath+param);
        try{
          process.waitFor();
        }catch(InterruptedException e){
         System.err.println("Cropjpeg interrupted");
         return -1;
        }
 		}
 		catch(IOException e){
      System.out.println("Can't execute:\n"+montagePath+"\nParams: \n"+param);
      return -1;
 		}

    error = process.exitValue();

    if (!(error==0)) {
      System.out.println("CreateMontage failed for:\n" + outputFileSpec);
    }
    
    return error;
  }


  /** Invokes Rotate if <code>useCropJpeg=true</code> and 
   *  returns its exit value after waiting for its completion. 
   *  Otherwise, invokes [${java.home}\bin\jpegtran.exe] using
   *  the <code>-rotate</code> and <code>-trim</code> arguments. 
   *  @param inputFileSpec the absolute file specification of the unrotated input
   *  jpeg file.
   *  @param outputFileSpec the absolute file specification of the rotated output
   *  file.
   *  @param degrees the argument to <code>-rotate</code>.
   *  @param useCropJpeg if <code>true</code>, cropjpeg is used instead of jpegtran.
   *  @return the exit value of the tool, or -1 if the tool 
   *  could not be started or was interrupted.
  */
  public static int RotateImage(String inputFileSpec
          ,String outputFileSpec
          ,int degrees
          ,boolean useCropJpeg
          ) {
    int status = 0;
    Process rotateProcess = null;
    
    // The cropjpeg branch returns here and never reaches jpegtran. Both a failure to start and an
    // interrupted wait give -1.
    if (useCropJpeg) {
      rotateProcess = Rotate(inputFileSpec ,
                             outputFileSpec,
                             degrees
                             );
      if (rotateProcess==null) {
        status = -1;
      } else {
        try{
          rotateProcess.waitFor();
          status = rotateProcess.exitValue();
        }catch(InterruptedException e){
         status = -1;
        }
      }
   		return status;
    }
        
    String javaHome  = System.getProperty("java.home");
    String rotatePath = javaHome+File.separator+"bin"+File.separator+"jpegtran.exe";

    String otfStr = " -outfile \""+outputFileSpec+"\" ";
    String otfRotateStr = otfStr+
      "-rotate "+degrees+" -trim ";
    String param = otfRotateStr+"\""+inputFileSpec+"\"";
    System.out.println("command:"+rotatePath+"\n");
    System.out.println("Param:"+param);
    Runtime rt  = Runtime.getRuntime();
    Process process = null;

 		try {
 		    process = rt.exec(rotatePath+param);
        try{
          process.waitFor();
        }catch(InterruptedException e){
         System.err.println("jpegtran interrupted");
         return -1;
        }
 		}
 		catch(IOException e){
      System.out.println("Can't execute:\n"+rotatePath+"\nParams: \n"+param);
      return -1;
 		}

    // exitValue=0 means no error
    int error=process.exitValue();
    if (!(error==0)) {
      System.out.println("Rotate Image failed for:\n" + outputFileSpec);
    }
    
    return error;
  }

  /** Invokes [${java.home}\bin\cropjpeg.exe] using
   *  the <code>-rotate</code> argument. 
   *  @param inputFileSpec the absolute file specification of the unrotated input
   *  jpeg file.
   *  @param outputFileSpec the absolute file specification of the rotated output
   *  file at the completion of the process.
   *  @param degrees the argument to <code>-rotate</code>.
   *  @return Process that is running the rotate operation, or 
   *  <code>null</code> if it could not be started.
   */

  public static Process Rotate(String inputFileSpec
          ,String outputFileSpec
          ,int degrees
          ) {

    String javaHome  = System.getProperty("java.home");
    String rotatePath = javaHome+File.separator+"bin"+File.separator+"cropjpeg.exe";

    String otfStr = " -outfile \""+outputFileSpec+"\" ";
    String otfRotateStr = otfStr+
      "-rotate "+degrees+" ";
    String param = otfRotateStr+"\""+inputFileSpec+"\"";
    System.out.println("command:"+rotatePath+"\n");
    System.out.println("Param:"+param);
    Runtime rt  = Runtime.getRuntime();
    Process process = null;

 		try {
 		    // The process is returned without waiting, and the output file is complete only when
 		    // it ends. RotateImage waits on it.
 		    process = rt.exec(rotatePath+param);
 		}
 		catch(IOException e){
      System.out.println("Can't execute:\n"+rotatePath+"\nParams: \n"+param);
 		}

    return process;
  }
  /** Produces a bmp image from a jpeg input file 
   *  using the <code>-dct int -bmp</code> arguments 
   *  of [${java.home}\bin\djpeg.exe]. 
   *  @param inputFileSpec the absolute file specification of the input jpeg image.
   *  @param outputFileSpec the absolute file specification of the output bmp image.
   *  @return Process that is running to produce the bmp, or 
   *  <code>null</code> if it could not be started.
  */
  public static Process JpgToBmp(String inputFileSpec
          ,String outputFileSpec
          ) {

    String javaHome  = System.getProperty("java.home");
    String djpegPath = javaHome + File.separator+"bin"+File.separator+"djpeg.exe";

    // The fixed djpeg options come before -outfile, and the input file stays last.
    String otfStr = " -dct int -bmp -outfile \""+outputFileSpec+"\" ";
    String param = otfStr+"\""+inputFileSpec+"\"";
    System.out.println("command:"+djpegPath+"\n");
    System.out.println("Param:"+param);
    Runtime rt  = Runtime.getRuntime();
    Process process = null;

 		try {
 		    // There is no wait here. The bmp is complete only once the returned process has ended.
 		    process = rt.exec(djpegPath+param);
 		}
 		catch(IOException e){
      System.out.println("Can't execute:\n"+djpegPath+"\nParams: \n"+param);
 		}

    return process;
  }
  /** Prints an image using <code>bmptojpg.exe -p</code> 
   *  and waits for it to finish.
   *  @param inputFileSpec the absolute file specification of the image 
   *  to be printed.
   *  @return -1 if bmptojpg exited with 0 (print canceled) or the wait was interrupted; else 0.
   *  @throws IOException if bmptojpg cannot be started.
  */
  public static int PrintBmp(String inputFileSpec) throws IOException {

    int error=0;
    String javaHome  = System.getProperty("java.home");
    String printerPath = javaHome + File.separator+"bin"+File.separator+"bmptojpg.exe";

    String otfPrintStr = " -p ";
    String param = otfPrintStr+"\""+inputFileSpec+"\" ";
    System.out.println("command:"+printerPath+"\n");
    System.out.println("Param:"+param);
    Runtime rt  = Runtime.getRuntime();
    Process process = null;

 		try {
 		    process = rt.exec(printerPath+param);
        try{
          process.waitFor();
        }catch(InterruptedException e){
         System.err.println("bmptojpg interrupted");
         return -1;
        }
 		}
 		catch(IOException e){
      System.out.println("Can't execute:\n"+printerPath+"\nParams: \n"+param);
      throw e;
 		}
    // exitValue=0 means the print was canceled
    int exitValue = process.exitValue();
    if (exitValue == 0) {
      System.out.println("Print canceled for:\n" + inputFileSpec);
      return -1;
    }
    
    return 0;
  }



}
