/*
 * Reads and writes the app's private files and its bundled JSON assets, passing text read in
 * through AESUtil decryption. The two save overloads write a string as UTF-8 or raw bytes into
 * app-private internal storage, replacing any previous content, and readInternalStorageFile reads
 * such a file back line by line and returns AESUtil's decryption of it. The two asset loaders read
 * a named asset into one string, decrypt it and parse it with Gson into AppItem or BoxAppsData,
 * throwing IllegalArgumentException when the asset is empty or unreadable or parses to null. All
 * access goes through the single instance and MyApplication's context.
 */
package xu.two.tv.app.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import xu.two.tv.app.MyApplication;
import xu.two.tv.app.constants.Constants;
import xu.two.tv.app.entity.AppItem;
import xu.two.tv.app.entity.apps2.BoxAppsData;

public class FileUtil {

    private static class FileUtilHolder {
        private static final FileUtil INSTANCE = new FileUtil();
    }

    public static FileUtil getInstance() {
        return FileUtilHolder.INSTANCE;
    }

    private FileUtil() {
    }

    /**
     * MODE_PRIVATE truncates an existing file, so each call replaces the whole file rather than
     * appending. IO errors are printed and swallowed, so callers get no signal that the write
     * failed.
     */
    public void saveStringToInternalStorageFile(String fileName, String content) {
        FileOutputStream fos;
        try {
            fos = MyApplication.getContext().openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                fos.write(content.getBytes("UTF-8"));
            } catch (Throwable writeError) {
                try {
                    throw writeError;
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (Throwable closeError) {
                            writeError.addSuppressed(closeError);
                        }
                    }
                }
            }
            // Reached only after a successful write; on that path this close releases the file
            // descriptor.
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Byte variant of the method above: writes content unchanged, with the same replace-on-write
     * and error handling.
     */
    public void saveStringToInternalStorageFile(String fileName, byte[] content) {
        FileOutputStream fos;
        try {
            fos = MyApplication.getContext().openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                fos.write(content);
            } catch (Throwable writeError) {
                try {
                    throw writeError;
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (Throwable closeError) {
                            writeError.addSuppressed(closeError);
                        }
                    }
                }
            }
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String readInternalStorageFile(String fileName) throws FileNotFoundException {
        String raw = "";
        BufferedReader reader;
        // Opening happens outside the try, so a missing file reaches the caller as
        // FileNotFoundException, while errors during reading are swallowed below.
        FileInputStream fis = MyApplication.getContext().openFileInput(fileName);
        InputStreamReader inputStreamReader = new InputStreamReader(fis, Charset.forName("UTF-8"));
        StringBuilder stringBuilder = new StringBuilder();
        try {
            reader = new BufferedReader(inputStreamReader);
            try {
                String line = reader.readLine();
                while (line != null) {
                    // readLine strips line terminators and a '\n' is appended after every line
                    // including the last, so a file holding "a\r\nb" yields "a\nb\n" before
                    // decryption.
                    stringBuilder.append(line).append('\n');
                    line = reader.readLine();
                }

                raw = stringBuilder.toString();
            } catch (Throwable readError) {
                try {
                    throw readError;
                } finally {
                    try {
                        reader.close();
                    } catch (Throwable closeError) {
                        readError.addSuppressed(closeError);
                    }
                }
            }
            reader.close();
        } catch (IOException e) {
            // read errors are ignored; whatever was read so far is decrypted
        }
        return AESUtil.getInstance().getDecryptData(raw);
    }

    public AppItem getAppitemFromAssets() {
        // readAssetsJsonFile returns an empty string on any IOException, which is how a missing
        // asset reaches this check.
        String jsonString = readAssetsJsonFile(Constants.MarketJsonFileName);
        if (TextUtils.isEmpty(jsonString)) {
            throw new IllegalArgumentException("Assert 文件读取失败，请确保文件存在！");
        }
        Gson gson = new Gson();
        // Gson's fromJson returns null for empty input, so decryption yielding empty text ends in
        // the second exception, while malformed JSON instead throws Gson's JsonSyntaxException.
        AppItem appItem = gson.fromJson(AESUtil.getInstance().getDecryptData(jsonString), AppItem.class);
        if (appItem == null) {
            throw new IllegalArgumentException("Assert 文件内容有误");
        }
        return appItem;
    }

    /**
     * Same flow as getAppitemFromAssets, for the second market asset parsed as BoxAppsData.
     */
    public BoxAppsData getBoxAppsDataFromAssets() {
        String jsonString = readAssetsJsonFile(Constants.MarketJson2FileName);
        if (TextUtils.isEmpty(jsonString)) {
            throw new IllegalArgumentException("Assert 文件读取失败，请确保文件存在！");
        }

        Gson gson = new Gson();
        BoxAppsData appItem = gson.fromJson(AESUtil.getInstance().getDecryptData(jsonString), BoxAppsData.class);
        if (appItem == null) {
            throw new IllegalArgumentException("Assert 文件内容有误");
        }
        return appItem;
    }

    /**
     * Lines are joined with no separator, unlike readInternalStorageFile, so the asset text loses
     * its line breaks before decryption; the reader uses the platform default charset.
     */
    private String readAssetsJsonFile(String fileName) {
        String jsonLine;
        StringBuilder newstringBuilder = new StringBuilder();
        try {
            InputStream inputStream = MyApplication.getContext().getResources().getAssets().open(fileName);
            InputStreamReader isr = new InputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(isr);
            while ((jsonLine = reader.readLine()) != null) {
                newstringBuilder.append(jsonLine);
            }
            // Closing the reader also closes the wrapped streams, so the two closes after it
            // repeat that.
            reader.close();
            isr.close();
            inputStream.close();
            return newstringBuilder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }
}
