/*
 * Extracts a zip archive into a directory, and builds a zip archive from a file or directory tree,
 * using java.util.zip. unzip walks every entry, creates parent folders, copies file data, and
 * reports each entry and one final result to the optional listener held in the instance field. The
 * listener is cleared whenever unzip ends, so it must be set again before each call. The static
 * unzipFile helpers run unzip on a new thread, and NativeZipUtilListener forwards its reports to
 * the native methods at the bottom.
 */
package org.egret.egretframeworknative;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class EGTZipUtil  {

    private static final String LOG_TAG = "EGTZipUtil";

    /**
     * Receives progress and the final result of unzip; set to null once a result is sent, and
     * again in unzip's finally block.
     */
    private ZipUtilListener _listener = null;

    public void setZipUtilListener(ZipUtilListener listener) {
        _listener = listener;
    }

    /**
     * Passes each unzip callback straight to the static native methods declared at the end of the
     * class.
     */
    static public class NativeZipUtilListener implements ZipUtilListener {

    public void unzipStep(String zip_filename, String unzip_file){
        nativeNotifyUnzipStep(zip_filename,unzip_file);
    }

    public void unzipResult(String zip_filename, boolean isFinish, boolean issuccess){
        nativeNotifyUnzipResult(zip_filename,isFinish,issuccess);
    }
}

    /**
     * unzipStep is called once per archive entry, before that entry is extracted; unzipResult is
     * called at most once per unzip call, always with isFinish true and issuccess telling whether
     * every entry was written.
     */
    public interface ZipUtilListener {
        public void unzipStep(String zip_filename,String unzip_file);
        public void unzipResult(String zip_filename, boolean isFinish, boolean issuccess);
    }



    /**
     * Throws IOException, with the cause text appended, if the archive cannot be opened or any
     * entry fails; entries already extracted stay on disk. Example: entry "img/a.png" with
     * outputDirectory "/data/out" creates /data/out/img and writes /data/out/img/a.png.
     */
    public void unzip(String zipFileName, String outputDirectory) throws IOException {
        Log.i(LOG_TAG,"unzip zipFileName = "+ zipFileName + "; outputDirectory = "+outputDirectory);
        ZipFile zipFile = null;
        File unzip_folder;
        try {
            zipFile = new ZipFile(zipFileName);

            Enumeration<?> enumeration = zipFile.entries();
            ZipEntry zipEntry = null;

            unzip_folder = new File(outputDirectory);
            unzip_folder.mkdirs();
            while (enumeration.hasMoreElements()) {
                zipEntry = (ZipEntry) enumeration.nextElement();
                String entry_name = zipEntry.getName();
                Log.i(LOG_TAG,"unzip entryName = "+ outputDirectory+File.separator+zipEntry.getName());
                if (_listener != null) {
                    _listener.unzipStep(zipFileName,entry_name);
                }
                FileOutputStream out = null;
                InputStream in = null;
                try {

                    if (zipEntry.isDirectory()) {
                        String name = zipEntry.getName();
                        // Directory entry names end with a separator, so the last character is
                        // dropped; "img/" becomes "img".
                        name = name.substring(0, name.length() - 1);
                        File folder = new File(outputDirectory + File.separator + name);
                        folder.mkdirs();
                    } else {
                        // Parent folders are made for both backslash and slash separators; for
                        // "a/b/c.txt" the slash index is 3, so "a/b" is created.
                        int index = entry_name.lastIndexOf("\\");
                        if (index != -1) {
                            File folder = new File(outputDirectory + File.separator + entry_name.substring(0, index));
                            folder.mkdirs();
                        }
                        index = entry_name.lastIndexOf("/");
                        if (index != -1) {
                            File folder = new File(outputDirectory + File.separator + entry_name.substring(0, index));
                            folder.mkdirs();
                        }
                        File file = new File(outputDirectory + File.separator + zipEntry.getName());
                        // reject entries that would be written outside the output directory
                        if (!file.getCanonicalPath().startsWith(unzip_folder.getCanonicalPath() + File.separator)) {
                            // Requiring the separator after the canonical root also rejects
                            // sibling folders that share it as a prefix, such as "/data/out2/x"
                            // against root "/data/out".
                            throw new IOException("invalid zip entry: " + entry_name);
                        }
                        in = zipFile.getInputStream(zipEntry);
                        out = new FileOutputStream(file);

                        int c;
                        // Copies in 1024-byte chunks; read returns -1 at the end of the entry, and
                        // only the c bytes read are written from each chunk.
                        byte[] by = new byte[1024];
                        while ((c = in.read(by)) != -1) {
                            out.write(by, 0, c);
                        }
                        out.flush();
                    }
                } catch (IOException e) {
                    // The listener is nulled after reporting failure, so the outer catch, which
                    // gets the rethrown exception, does not report a second result.
                    if (_listener != null) {
                        _listener.unzipResult(zipFileName,true,false);
                        _listener = null;
                    }
                    e.printStackTrace();
                    throw new IOException("unzip fails" + e.toString());
                } finally {
                    // Streams are closed for each entry whether or not the copy succeeded; close
                    // errors are ignored so they cannot replace the original exception.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            // do nothing
                        }
                    }

                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            // do nothing
                        }
                    }

                }
            }
            if (_listener != null) {
                _listener.unzipResult(zipFileName,true,true);
                _listener = null;
            }
            Log.i(LOG_TAG,"unzipped file = "+ zipFileName);
        } catch (IOException e) {
            if (_listener != null) {
                _listener.unzipResult(zipFileName,true,false);
                _listener = null;
            }
            e.printStackTrace();
            throw new IOException("unzip fails" + e.toString());

        } finally {
            // Runs on every exit path, so a reused instance reports nothing unless
            // setZipUtilListener is called again.
            _listener = null;
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
        }
    }



    /**
     * A single file becomes one root-level entry; for a directory, its children are added at the
     * root, so the directory's own name is in no entry path. IOExceptions are printed rather than
     * thrown to the caller.
     */
    public static void zip(String src,String dest) throws IOException {
        ZipOutputStream out = null;
        try {
            File outFile = new File(dest);
            File fileOrDirectory = new File(src);
            out = new ZipOutputStream(new FileOutputStream(outFile));
            if(fileOrDirectory.isFile()){
                zipFileOrDirectory(out, fileOrDirectory, "");
            }else{
                File[] entries = fileOrDirectory.listFiles();
                if (entries == null) {
                    throw new IOException("cannot list " + fileOrDirectory);
                }
                for (int i = 0; i < entries.length; i++) {
                    File fileTmp = entries[i];
                    zipFileOrDirectory(out, fileTmp, "");
                }
            }
        }catch(IOException e){
            e.printStackTrace();
        }finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Directories add no entry of their own, only their files, so empty directories do not appear.
     * Example: directory "res" with curPath "" turns res/img/a.png into entry "res/img/a.png".
     */
    private static void zipFileOrDirectory(ZipOutputStream out,File fileOrDirectory, String curPath) throws IOException {
        FileInputStream in = null;
        try {
            if (fileOrDirectory.isDirectory()) {
                File[] entries = fileOrDirectory.listFiles();
                if (entries == null) {
                    throw new IOException("cannot list " + fileOrDirectory);
                }
                for (int i = 0; i < entries.length; i++) {
                    File fileTmp = entries[i];
                    zipFileOrDirectory(out, fileTmp, curPath + fileOrDirectory.getName() + "/");
                }
            } else {
                byte[] buffer = new byte[4096];
                int bytes_read;
                in = new FileInputStream(fileOrDirectory);
                ZipEntry entry = new ZipEntry(curPath + fileOrDirectory.getName());
                out.putNextEntry(entry);
                while ((bytes_read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, bytes_read);
                }
                out.closeEntry();
            }
        }catch(IOException e){
            e.printStackTrace();
        }finally {
            if (in != null) {
                try {
                    in.close();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Returns at once; the outcome reaches native code only through NativeZipUtilListener, and
     * exceptions are only printed on the worker thread.
     */
    static public void unzipFile(final String zipFile, final String outDir) {
        new Thread(new Runnable() {
            public void run() {
                EGTZipUtil _ziputil = new EGTZipUtil();
                _ziputil.setZipUtilListener(new NativeZipUtilListener());
                try {
                    _ziputil.unzip(zipFile, outDir);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Same as the two-argument form, but the caller's listener is invoked on the worker thread,
     * not on the caller's thread.
     */
    static public void unzipFile(final String zipFile, final String outDir, final ZipUtilListener zipUtilListener) {
        new Thread(new Runnable() {
            public void run() {
                EGTZipUtil _ziputil = new EGTZipUtil();
                _ziputil.setZipUtilListener(zipUtilListener);
                try {
                    _ziputil.unzip(zipFile, outDir);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static native void nativeNotifyUnzipStep(String zip_filename, String unzip_file);
    public static native void nativeNotifyUnzipResult(String zip_filename, boolean isFinish, boolean issuccess);
}
