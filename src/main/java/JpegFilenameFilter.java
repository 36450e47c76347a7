/*
 * Accepts file names ending in .jpg or .jpeg, in all-lower or all-upper case only.
 */
import java.io.File;
import java.io.FilenameFilter;

class JpegFilenameFilter
    implements FilenameFilter {
    public boolean accept (File dir, String name) {
        return name.endsWith (".jpg") || name.endsWith (".JPG") ||
            name.endsWith (".jpeg") || name.endsWith (".JPEG");
    }
}
