/*
 * Chooses one writable storage root when the singleton is first built, and keeps two strings
 * derived from it: mFolder (the root plus "gardazo/") and mAvailableSdCardRoot (the root with a
 * trailing separator). Candidate roots are tried in this order: mounted primary external storage;
 * the first card root from SDCardUtil where a probe file can be created, or, when that list is
 * empty, the first such mounted volume from StorageManager read by reflection; the app's external
 * files directory; and finally its cache directory. Every later path getter joins onto mFolder.
 * getSavePath also runs checkName, so a new download gets a file name not yet taken on disk.
 */
package com.gardazo.ksherpospay.utils.appdownload;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import com.gardazo.ksherpospay.Application;
import com.gardazo.ksherpospay.utils.IOUtil;
import com.gardazo.ksherpospay.utils.SDCardUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Picks one writable storage root at construction and derives the "gardazo" working folder from
 * it; every path getter below builds on mFolder.
 */
public class FileManager {

    public static final String TAG = FileManager.class.getSimpleName();

    /**
     * Working folder; after a normal construction it always ends with "/", e.g.
     * "/sdcard/gardazo/".
     */
    private String mFolder;
    private String mAvailableSdCardRoot; // 可用的sd 卡
    /**
     * Lazily created singleton; the first getInstance call creates it through init.
     */
    private static FileManager instance;

    public static void init() {
        if (instance == null) {
            instance = new FileManager();
        }
    }

    /**
     * Synchronized, so two callers reaching this method at first use still end up with a single
     * instance.
     */
    public static synchronized FileManager getInstance() {
        if (instance == null) {
            FileManager.init();
        }
        return instance;
    }

    public FileManager() {
        try {
            String path = null;

            // When primary external storage is mounted, its directory is taken directly, without a
            // write probe.
            String state = Environment.getExternalStorageState();
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                path = Environment.getExternalStorageDirectory().getAbsolutePath();
            }


            if (path == null) {
                // Reached only when primary storage is not mounted. Each listed card root is
                // probed by creating and then deleting a test file, and the first root where
                // creation succeeds is used.
                ArrayList<SDCardUtil.SDCardStat> sdCardInfoArrayList = SDCardUtil.getSDCardStats(Application.getInstance());
                try {
                    if (sdCardInfoArrayList.size() > 0) {
                        for (int i = 0; i < sdCardInfoArrayList.size(); i++) {
                            String probePath = sdCardInfoArrayList.get(i).rootPath.endsWith(File.separator) ? sdCardInfoArrayList.get(i).rootPath + "测试成功.txt" : sdCardInfoArrayList.get(i).rootPath + File.separator + "测试成功.txt";
                            File probeFile = new File(probePath);
                            // A probe file left from an earlier attempt is removed first, so
                            // exists() after createNewFile reflects this attempt only.
                            if (probeFile.exists()) probeFile.delete();
                            try {
                                probeFile.createNewFile();
                                if (probeFile.exists()) {
                                    probeFile.delete();
                                    path = sdCardInfoArrayList.get(i).rootPath;
                                    break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // With no card stats, the StorageManager methods getVolumePaths and
                        // getVolumeState are looked up by reflection. Any failure there falls into
                        // the outer catch and leaves path null for the fallback below.
                        StorageManager storageManager = (StorageManager) Application.getInstance().getSystemService(Context.STORAGE_SERVICE);
                        Method getVolumePathsMethod = storageManager.getClass().getMethod("getVolumePaths");
                        Object volumePaths = getVolumePathsMethod.invoke(storageManager);
                        Method getVolumeStateMethod = storageManager.getClass().getMethod("getVolumeState", String.class);
                        String[] paths = (String[]) volumePaths;
                        for (int i = 0; i < paths.length; i++) {
                            // Only volumes whose state is MEDIA_MOUNTED are probed, in the order
                            // the paths array gives them.
                            if (((String) getVolumeStateMethod.invoke(storageManager, paths[i])).equals(Environment.MEDIA_MOUNTED)) {
                                String probePath = paths[i].endsWith(File.separator) ? paths[i] + "测试成功.txt" : paths[i] + File.separator + "测试成功.txt";
                                File probeFile = new File(probePath);
                                if (probeFile.exists()) probeFile.delete();
                                try {
                                    probeFile.createNewFile();
                                    if (probeFile.exists()) {
                                        probeFile.delete();
                                        path = paths[i];
                                        break;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // Last resorts, both app-private: the external files directory when one exists,
            // otherwise the internal cache directory, so path is non-null from here on.
            if (path == null) {
                if (Application.getInstance().getExternalFilesDir(null) != null) {
                    path = Application.getInstance().getExternalFilesDir(null).getAbsolutePath();
                } else {
                    path = Application.getInstance().getCacheDir().getAbsolutePath();
                }
            }

            // One trailing separator is stripped so the folder join below never doubles it, e.g.
            // "/sdcard/" becomes "/sdcard/gardazo/".
            path = path == null ? "" : path.endsWith(File.separator) ? path.substring(0, path.length() - 1) : path;
            mFolder = path + "/" + "gardazo" + "/";
            // Holds the chosen root itself with exactly one trailing separator, without the
            // "gardazo" part.
            mAvailableSdCardRoot = path == null ? "" : (path.endsWith(File.separator) ? path : path + File.separator);

        } catch (Exception e) {
            // A failure anywhere above is only logged; the fields keep whatever had been assigned
            // before it.
            e.printStackTrace();
        }

    }

    /**
     * Returns name unchanged if neither it nor name + ".lm" exists in path. Otherwise it builds a
     * numbered variant and recurses until a free one is found. The last "(digits)" group counts
     * only when it ends the name or sits right before the last dot. For example, "app.apk" becomes
     * "app(1).apk", and if that is also taken, its "(1)" becomes "(2)". Any other name gets "(1)"
     * before its extension, or at the end when it has no dot. The folder is created first if
     * missing.
     */
    private String checkName(String path, String name, long fileSize) {
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(path, name);
        // A ".lm" sibling also marks the name as taken.
        File temp = new File(path, name + ".lm");
        if (file.exists() || temp.exists()) {
            String prev = name;
            String next;
            String p = "\\(\\d+\\)";
            Pattern pattern = Pattern.compile(p);
            Matcher matcher = pattern.matcher(prev);
            int index = 1;
            int start = -3;
            int end = -3;
            // The loop keeps index, start and end from the last match. With no match, end stays
            // -3, which can equal neither the length nor lastIndexOf (at least -1), so the else
            // branch runs. A counter too large for an int makes Integer.valueOf throw
            // NumberFormatException.
            while (matcher.find()) {
                String item = matcher.group();
                String t = item.replace("(", "");
                t = t.replace(")", "");
                index = Integer.valueOf(t);
                start = matcher.start();
                end = matcher.end();
            }

            index += 1;
            if (end == prev.length() || end == prev.lastIndexOf(".")) {
                String tail = prev.substring(start, prev.length());
                String oldIndex = index - 1 + "";
                String newIndex = index + "";
                // The tail starts with the counter, so the first occurrence of the old digits is
                // the counter itself: "(9).apk" becomes "(10).apk".
                String t = tail.replaceFirst(oldIndex, newIndex);
                String h = prev.substring(0, start);
                next = h + t;
            } else {
                // no trailing counter yet, start a new one at (1)
                int dot = prev.lastIndexOf(".");
                if (dot < 0) {
                    next = prev + "(1)";
                } else {
                    next = prev.substring(0, prev.lastIndexOf(".")) + "(1)" + prev.substring(dot, prev.length());
                }
            }
            return checkName(path, next, fileSize);
        }
        return name;
    }

    /**
     * Returns the full path mFolder + DownloadItem.folder + "/" + a free name. checkName has
     * already created the parent folder and picked the name; no file is created here.
     */
    public String getSavePath(DownloadItem downloadItem) {
        String path = mFolder.endsWith(File.separator) ? mFolder : mFolder + "/";
        path += DownloadItem.folder;
        String name = downloadItem.getName();
        name = checkName(path, name, downloadItem.size);

        return mFolder + DownloadItem.folder + "/" + name;
    }

    /**
     * Returns true when the file is absent, otherwise the result of File.delete, so false means an
     * existing file could not be removed.
     */
    public boolean remove(String filename) {
        File file = new File(filename);
        if (file.exists()) {
            return file.delete();
        }
        return true;
    }

    /**
     * Adds up length() of the entries that are regular files in IOUtil.listSubFiles for mFolder +
     * folder; directories add nothing.
     */
    public long getSize(String folder) {
        String root = mFolder.endsWith(File.separator) ? mFolder : mFolder + "/";
        long size = 0;
        List<File> files = IOUtil.listSubFiles(new File(root + folder));
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            if (file.isFile()) {
                size += file.length();
            }
        }

        return size;
    }

    /**
     * Deletes each entry listed under mFolder + folder and ignores each delete result; a null
     * listing does nothing.
     */
    public void clear(String folder) {
        String root = mFolder.endsWith(File.separator) ? mFolder : mFolder + "/";
        List<File> files = IOUtil.listSubFiles(new File(root + folder));
        if (files != null) {
            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i);
                file.delete();
            }
        }
    }

    public List<File> getFiles() {
        String root = mFolder.endsWith(File.separator) ? mFolder : mFolder + "/";
        return IOUtil.listSubFiles(new File(root + DownloadItem.folder));
    }


    /**
     * Resolves filename inside mFolder, adding a separator only when one is missing; with mFolder
     * empty it resolves against the filesystem root instead.
     */
    public File GetCacheFile(Context context, String filename) {
        String path = mFolder;
        if (!TextUtils.isEmpty(path)) {
            if (path.endsWith(File.separator))
                return new File(path + filename);
            else
                return new File(path + File.separator + filename);
        } else {
            return new File(File.separator + filename);
        }
    }

    public File getAppCacheRoot() {
        String path = mFolder;
        if (!TextUtils.isEmpty(path)) {
            if (path.endsWith(File.separator))
                return new File(path);
            else
                return new File(path + File.separator);
        } else {
            return new File("");
        }
    }

    /**
     * Returns the chosen root with a trailing separator, or "" when none was recorded.
     */
    public String getAvailableSDCardRoot() {
        String path = mAvailableSdCardRoot;
        if (!TextUtils.isEmpty(path)) {
            if (path.endsWith(File.separator))
                return path;
            else
                return path + File.separator;
        } else {
            return "";
        }
    }
}
