/*
 * Finds storage roots and reads and writes small text files under a data directory on the root
 * that FileManager reports. It also lists the device's storage volumes by running the mount
 * command. getSDCardStats filters the mount lines and builds SDCardStat entries whose sizes come
 * from StatFs. It then orders those entries by vold minor number, names them by position, appends
 * at most one USB entry, and drops any volume that holds the default card's fingerprint file. The
 * fingerprint is an empty file named after a timestamp, kept under PROJECT_DEV_PATH on
 * SDCARD_PATH, and its name is stored in the "sd_info" preferences. Link maps, built from ls -l
 * output of /, /mnt/ and /storage/, translate paths between symlink and target form. getRootPath
 * fills the shared s_dcardStats list on its first call with a non-empty path, and later lookups
 * read that list.
 */
package com.gardazo.ksherpospay.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.gardazo.ksherpospay.log.Logger;
import com.gardazo.ksherpospay.utils.appdownload.FileManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Android 多存储设备的文件读写与存储卡信息管理。
 *
 */
public class SDCardUtil {

	public static final String TAG = "SDCardUtil";
	public static final String SP_DEFAULT_SD_FINGERPRINT = "default_sd_fingerprint";
	/**
	 * Evaluated once when the class loads and ends with a separator, so it can be compared by
	 * plain string equality with rootPath values, which also get a separator appended.
	 */
	public static final String SDCARD_PATH = getLocalSDCardPath();
	// 缓存内部存储、扩展存储卡等系统软链接
	public static HashMap<String, String> sysLinkToReal = new HashMap<String, String>();
	/**
	 * Reverse of sysLinkToReal; initSysLinkMapByPath fills both maps together.
	 */
	public static HashMap<String, String> sysRealToLink = new HashMap<String, String>();

	public static DiskStat totalSDCardStat; // 存储卡总大小统计

	public static final String DIR_SINGLE_SDCARD_NAME = "存储卡"; // 唯一的存储设备
	public static final String DIR_SDCARD_NAME = "内部存储"; // 默认存储卡
	public static final String DIR_EXT_SDCARD_NAME = "扩展存储卡"; // 扩展SD卡
	public static final String DIR_UDISK_NAME = "USB存储设备"; // USB存储设备
	// RootDir + PROJECT_DEV_PATH + fingerprint
	// 指纹文件所在目录
	public static final String PROJECT_DEV_PATH = "360WiFi" + File.separator + ".dev" + File.separator;
	/**
	 * Appended to the storage root with no separator check, so a root ending in '/' gives a
	 * doubled slash in getFileDir and isFileExist; getAppFilePath trims it first.
	 */
	public static final String dataDir = "/gardazo/";
	public static final String logDir = "/gardazo/log/";
	// 所有存储设备
	public static ArrayList<SDCardStat> s_dcardStats;

	/**
	 * 判断sdcard是否存在 [当手机连接上电脑时，或者没有sdcard时，都认为sdcard不存在]
	 *
	 * @return 是否存在
	 */
	public static boolean isSDCardExist() {
		// Storage counts as present only when FileManager returns a non-empty root string.
		String root = FileManager.getInstance().getAvailableSDCardRoot();
		return !TextUtils.isEmpty(root);
	}

	private static String getSDCardDir() {
		// Returns null when no root is available; otherwise it queries FileManager for the root a
		// second time.
		if (!isSDCardExist()) {
			return null;
		}
		String dir = FileManager.getInstance().getAvailableSDCardRoot();
		return dir;
	}

	/**
	 * Makes sure the data directory and the named file exist, then returns the File. It returns
	 * null only when there is no root. Other exceptions are printed and swallowed, so a File can
	 * come back even if creating it failed.
	 */
	public static File getFileDir(String fileName) {
		File file = null;
		try {
			String sdcardDir = getSDCardDir();
			if (sdcardDir == null) {
				return null;
			}
			// 新建目录
			String tetriDir = sdcardDir + dataDir;
			File tetFolder = new File(tetriDir);
			if (!tetFolder.exists()) {
				// The result of mkdirs is ignored; if it fails, createNewFile below throws, the
				// exception is caught, and the File object is still returned.
				tetFolder.mkdirs();
			}
			// 新建文件
			String filePath = tetriDir + fileName;
			file = new File(filePath);
			if (!file.exists()) {
				file.createNewFile();
				Logger.i(TAG, file.toString());
				// Runs only when the file is first created; the process is started and not waited
				// on.
				Runtime.getRuntime().exec("chmod 777 " + filePath);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return file;
	}

	/**
	 * The dir argument is concatenated raw, so it needs leading and trailing separators, e.g. dir
	 * "/gardazo/log/" and name "a.txt" give root + "/gardazo/log/a.txt".
	 */
	public static File getFileDir(String dir, String fileName) {
		File file = null;
		try {
			String sdcardDir = getSDCardDir();
			if (sdcardDir == null) {
				return null;
			}
			// 新建目录
			String tetriDir = sdcardDir + dir;
			File dirFile = new File(tetriDir);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			// 新建文件
			String filePath = tetriDir + fileName;
			file = new File(filePath);
			if (!file.exists()) {
				file.createNewFile();
				Logger.i(TAG, file.toString());
				Runtime.getRuntime().exec("chmod 777 " + filePath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * Gives the storage root plus dataDir, or null when no root is available; nothing is created.
	 */
	public static String getDuankuSDCardDir() {
		String dir = null;
		try {
			String sdcardDir = getSDCardDir();
			if (sdcardDir != null) {
				dir = sdcardDir + dataDir;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dir;
	}

	public static String getPhotoDir() {
		String dir = null;
		try {
			String sdcardDir = getSDCardDir();
			if (sdcardDir != null) {
				dir = sdcardDir + "/DCIM/Camera/";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dir;
	}

	/**
	 * Reads the whole file as text. It returns "" when StringUtil.isNull accepts the file and
	 * rethrows read errors after printing them.
	 */
	public static String readData(File tetriFile) throws Exception {
		BufferedReader bufferedReader = null;

		try {
			if (StringUtil.isNull(tetriFile)) {
				return "";
			}
			bufferedReader = new BufferedReader(
					new InputStreamReader(new FileInputStream(tetriFile)));
			StringBuffer buffer = new StringBuffer();
			String line = null;
			// readLine drops line terminators, so lines are joined with no separator: a file
			// holding "a\nb" reads back as "ab".
			while ((line = bufferedReader.readLine()) != null) {
				buffer.append(line);
			}
			return buffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (Exception e) {
					throw e;
				}
			}
		}
	}

	/**
	 * PrintWriter on a File truncates or creates it, so the whole file is replaced by buff. When
	 * StringUtil.isNull accepts either argument, nothing is written.
	 */
	public static void writeData(String buff, File tetriFile) throws Exception {
		BufferedWriter bufferedWriter = null;
		try {
			if (StringUtil.isNull(tetriFile) || StringUtil.isNull(buff)) {
				return;
			}
			bufferedWriter = new BufferedWriter(new PrintWriter(tetriFile));
			bufferedWriter.write(buff);
			bufferedWriter.flush();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (bufferedWriter != null) {
				try {
					bufferedWriter.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Only checks for root + dataDir + fileName; unlike getFileDir it creates nothing.
	 */
	public static boolean isFileExist(String fileName) {
		if (!isSDCardExist()) {
			return false;
		}
		String sdcardDir = getSDCardDir();
		if (sdcardDir == null) {
			return false;
		}
		String dir = sdcardDir + dataDir;
		File fileDir = new File(dir);
		if (!fileDir.exists()) {
			return false;
		}
		String filePath = dir + fileName;
		File filename = new File(filePath);
		if (!filename.exists()) {
			return false;
		}
		return true;
	}

	/**
	 * When no storage root exists, this silently does nothing. Otherwise getFileDir creates the
	 * file if needed before writeData overwrites it.
	 */
	public static void writeSDCardData(String content, String fileName) throws Exception {
		if (isSDCardExist()) {
			try {
				File dataFile = getFileDir(fileName);
				writeData(content, dataFile);
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Goes through getFileDir, so reading a name that does not exist creates an empty file and
	 * returns "".
	 */
	public static String readSDCardData(String fileName) throws Exception {
		String content = "";
		try {
			File dataFile = getFileDir(fileName);
			content = readData(dataFile);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return content;
	}

	/**
	 * Builds the path without touching the disk. For example, root "/storage/emulated/0/" and name
	 * "x" give "/storage/emulated/0/gardazo/x".
	 */
	public static String getAppFilePath(String fileName) {
		String sdcardDir = getSDCardDir();
		if (sdcardDir == null) {
			return null;
		}

		// 先去除多余的/
		if (sdcardDir.endsWith(File.separator)) {
			// Removes exactly one trailing separator so that dataDir's leading slash does not
			// double it.
			sdcardDir = sdcardDir.substring(0, sdcardDir.length() - 1);
		}

		String path = sdcardDir + dataDir + fileName;
		return path;
	}
	public static String getInnerHBPath(String fileName) {
		String path = "/data/data/com.ksher.ksherboss.pro/files/"   + fileName;
		return path;
	}

	public static void appendStrToFile(String str) {
		String path = "/sdcard/gardazo/abcd.txt";
		appendStrToFile(str, path);
	}

	/**
	 * Appends one record per call: current milliseconds, a comma, the text, then a newline. For
	 * example "hello" becomes "<millis>,hello\n". Missing parent directories are created, and
	 * write errors are printed and dropped.
	 */
	public static void appendStrToFile(String str, String filePath) {
		File file = new File(filePath);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}

		str = System.currentTimeMillis() + "," + str + "\n";
		FileWriter writer;
		try {
			writer = new FileWriter(file, true);
			writer.write(str);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports only the primary external storage state, not that of other volumes.
	 */
	public static boolean isMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);

	}

	private static String getLocalSDCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
	}

	/**
	 * 获取系统外置存储卡根目录
	 *
	 * @return 返回SDCard路径
	 */
	public static String getSDCardPath() {
		// Same value as the root that isSDCardExist tests; may be empty when no storage is
		// available.
		return FileManager.getInstance().getAvailableSDCardRoot();
	}

	// 基础判断
	private static boolean testBasicFilter(String netLine) {
		// A cheap substring pre-filter on the lowercased mount line. "sd" matches many lines, so
		// findSDCardPath and findUDiskPath make the real decision.
		if (netLine.contains("sd") || netLine.contains("emmc")
				|| netLine.contains("hwuserdata") || netLine.contains("udisk")
				|| netLine.contains("ext_card") || netLine.contains("usbotg")
				|| netLine.contains("disk1") || netLine.contains("disk2")
				|| netLine.contains("disk3") || netLine.contains("disk4")
				|| netLine.contains("usbdrivea")
				|| netLine.contains("usbdriveb")
				|| netLine.contains("usbdrivec")
				|| netLine.contains("usbdrived") ) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 返回的List中，第一项是“内部存储”第二项是“扩展存储卡”，内部存储可能与扩展存储卡意义相反。
	 *
	 * @param ctx
	 * @return List中，第一项是“内部存储”第二项是“扩展存储卡”
	 */
	public static ArrayList<SDCardStat> getSDCardStats(Context ctx) {
		// The fingerprint file must exist before checkSDCardExistByFingerprint at the end can
		// recognise duplicates of the default card.
		checkDefaultSDCardFingerprint(ctx);
		ArrayList<SDCardStat> sdcardStats = new ArrayList<SDCardStat>();
		SDCardStat usbStat = null;
		try {
			// Each output line describes one mount and is split on whitespace into its fields.
			Process superProc = Runtime.getRuntime().exec("mount");
			BufferedReader netReader = new BufferedReader(new InputStreamReader(
					superProc.getInputStream()));
			String netLine = null;
			String[] splitLine = null;

			while ((netLine = netReader.readLine()) != null) {
				// The lowercased copy is used only for filtering; the paths taken from splitLine
				// keep their original case.
				if(!testBasicFilter(netLine.toLowerCase())) {
					continue;
				}

				splitLine = netLine.split("\\s+");
				if (splitLine != null) {
					// A line is tried as a card mount first, and only if no card path is found is
					// it tried as a USB mount.
					String sdcardPath = findSDCardPath(splitLine);
					if(TextUtils.isEmpty(sdcardPath)) {
						// U盘存储
						String udiskPath = findUDiskPath(splitLine);
						if(!TextUtils.isEmpty(udiskPath)) {
							// Any later USB line overwrites usbStat, so only the last USB mount
							// with a known format is kept. Its minor of SDCARD_MAX_COUNT + 1 (1025
							// by default) is not used for sorting, because it is appended after
							// the sort.
							SDCardStat.Format format = findSDCardFormat(splitLine);
							if(format != null) {
								usbStat = new SDCardStat(udiskPath + File.separator, format, SDCardStat.SDCARD_MAX_COUNT + 1);
							}
						}
					} else {
						SDCardStat.Format format = findSDCardFormat(splitLine);
						if (format != null) {
							// -100 marks a device whose minor was not read (non-FAT formats). -1,
							// from the parser, marks a FAT device whose mount line had no numeric
							// vold minor. Both affect ordering in sortSDCardList.
							int minorIdx = -100;
							if(SDCardStat.Format.vfat == format || SDCardStat.Format.exfat == format) {
								minorIdx = findVoldDevNodeMinorIndex(splitLine);
							}
							// The appended separator lets this rootPath equal SDCARD_PATH and act
							// as a prefix in getRootPath.
							sdcardStats.add(new SDCardStat(sdcardPath + File.separator, format, minorIdx));
						}
					}
				}
			}
			netReader.close();
			superProc.destroy();

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				// 集合中没有默认存储卡路径时，将其作为 fuse 设备加入
				if(!checkSDCardExistByRootPath(SDCARD_PATH, sdcardStats)) {
					SDCardStat internalStat = new SDCardStat(SDCARD_PATH, SDCardStat.Format.fuse, -100);
					// totalSize stays 0 when getDiskCapacity returned null (path missing or StatFs
					// failed), so such an entry is not added.
					if(internalStat.totalSize > 0) {
						sdcardStats.add(internalStat);
					}
				}
			}

			// Names follow the sorted order. Index 0 gets the single-device name when it is the
			// only entry, and the internal name otherwise. Index 1 gets the extended name, and
			// each later index gets the extended name plus its index, e.g. the third entry gets
			// DIR_EXT_SDCARD_NAME + "2".
			sdcardStats = sortSDCardList(sdcardStats);
			int size = sdcardStats.size();
			for(int i=0;i<size;i++) {
				if(i==0) {
					sdcardStats.get(0).name = (size==1) ? DIR_SINGLE_SDCARD_NAME : DIR_SDCARD_NAME; //设备名
				} else if(i==1) {
					sdcardStats.get(1).name = DIR_EXT_SDCARD_NAME; //设备名
				} else {
					sdcardStats.get(i).name = DIR_EXT_SDCARD_NAME + i; //设备名
				}
			}

			if (usbStat != null) {
				usbStat.name = DIR_UDISK_NAME;
				sdcardStats.add(usbStat);
			}

			// This runs after naming, and names are not reassigned, so removing an entry can leave
			// gaps in the naming sequence. The USB entry is checked too.
			checkSDCardExistByFingerprint(ctx, sdcardStats);
		} catch (IOException e) {
			// An IOException returns whatever was collected so far, unsorted and unnamed.
			e.printStackTrace();
		}

		return sdcardStats;
	}

	/**
	 * 遍历集合，查找该路径的存储卡是否已经存在
	 * @param rootPath
	 * @param sdcardStats
	 * @return
	 */
	private static boolean checkSDCardExistByRootPath(String rootPath, ArrayList<SDCardStat> sdcardStats) {
		// Compares each entry's rootPath with SDCARD_PATH and stops at the first match.
		boolean exist = false;
		for (SDCardStat stat : sdcardStats) {
			if (SDCARD_PATH.equals(stat.rootPath)) {
				exist = true;
				break;
			}
		}
		return exist;
	}

	/**
	 * 对于非默认存储卡路径的设备，若其根目录下存在默认存储卡的指纹文件，
	 * 说明它与默认存储卡是同一个存储设备，将其从集合中删除。
	 * @param ctx
	 * @param sdcardStats
	 */
	private static void checkSDCardExistByFingerprint(Context ctx, ArrayList<SDCardStat> sdcardStats) {
		SharedPreferences sharedPreferences = ctx.getSharedPreferences("sd_info", Context.MODE_MULTI_PROCESS);
		String defPrint = sharedPreferences.getString(SP_DEFAULT_SD_FINGERPRINT, "");

		for (int i = 0; i < sdcardStats.size(); i++) {
			SDCardStat stat = sdcardStats.get(i);
			// 非默认内部存储卡
			if(!stat.rootPath.equals(SDCARD_PATH)) {
				String finger = stat.rootPath + PROJECT_DEV_PATH + defPrint;
				if (new File(finger).exists()) {
					// Stepping i back after the removal keeps the loop on the element that shifted
					// into slot i.
					sdcardStats.remove(i);
					i--;
				}
			}
		}
	}

	/**
	 * 若 sp 中没有指纹，或默认存储卡上不存在该指纹文件，
	 * 则在默认存储卡上创建新的指纹文件，并写入 sp
	 */
	public static void checkDefaultSDCardFingerprint(Context ctx) {
		// A new fingerprint is made when no name is stored, or when the file with the stored name
		// no longer exists on SDCARD_PATH.
		SharedPreferences sharedPreferences = ctx.getSharedPreferences("sd_info", Context.MODE_MULTI_PROCESS);
		String defPrint = sharedPreferences.getString(SP_DEFAULT_SD_FINGERPRINT, "");
		File pr = new File(SDCARD_PATH + PROJECT_DEV_PATH + defPrint);
		if(TextUtils.isEmpty(defPrint) || !pr.exists()) {
			// The new fingerprint name is the current time in milliseconds as a decimal string.
			defPrint = String.valueOf(System.currentTimeMillis());

			// 创建指纹
			try {
				File finger = new File(SDCARD_PATH + PROJECT_DEV_PATH + defPrint);
				File dir = finger.getParentFile();
				// A plain file sitting at the fingerprint directory path is deleted so that mkdirs
				// can create the directory there.
				if(null!=dir && dir.exists() && !dir.isDirectory()) {
					dir.delete();
				}

				if(!dir.exists()) {
					dir.mkdirs();
				}

				finger.createNewFile();
				SharedPreferences.Editor e = ctx.getSharedPreferences("sd_info", Context.MODE_MULTI_PROCESS).edit();
				e.putString(SP_DEFAULT_SD_FINGERPRINT, defPrint);
				// The name is stored only if createNewFile did not throw, and commit writes it
				// synchronously.
				e.commit();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * 检查默认存储卡上的指纹文件是否仍然存在
	 * @param ctx
	 */
	public static void checkDefaultSDCardChanged(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences("sd_info", Context.MODE_MULTI_PROCESS);
		String defPrint = sp.getString(SP_DEFAULT_SD_FINGERPRINT, "");
		if(TextUtils.isEmpty(defPrint)) {
			return;
		}

		if(isMounted()){
			new File(SDCARD_PATH + PROJECT_DEV_PATH + defPrint).exists();
		}
	}

	/**
	 * 按 vold 次设备号调整顺序：次设备号小于上一个记录值的存储设备移到最前面
	 * @param sdcardStats
	 * @return
	 */
	private static ArrayList<SDCardStat> sortSDCardList(ArrayList<SDCardStat> sdcardStats) {
		// Not a full sort. Each entry whose minor is below the last recorded minor moves to the
		// front; every other entry is appended. For example, minors [65, 1, 33] become [1, 65,
		// 33], and a fuse entry added with -100 after them then moves to the front.
		ArrayList<SDCardStat> destSD = new ArrayList<>();
		int lastMinor = 0;
		for (SDCardStat stat : sdcardStats) {
			// A lastMinor of 0 means no entry has been recorded yet. An entry whose minor is 0
			// keeps this state, so the next entry is also appended as if it were first.
			if(lastMinor==0) {
				destSD.add(stat);
				lastMinor = stat.voldMinorIdx;
				continue;
			}
			if(stat.voldMinorIdx < lastMinor) {
				destSD.add(0, stat);
				lastMinor = stat.voldMinorIdx;
			} else {
				destSD.add(stat);
			}
		}
		return destSD;
	}

	// 缓存 /、/mnt/、/storage/ 下的系统软链接
	public static void getSystemLinks() {
		// Built only while the map is empty, so if the listings contain no links, the three ls
		// commands run again on every call.
		if (sysLinkToReal.isEmpty()) {
			initSysLinkMapByPath("/");
			initSysLinkMapByPath("/mnt/");
			initSysLinkMapByPath("/storage/");
		}
	}

	public static void initSysLinkMapByPath(String path) {
		try {
			// Only lines starting with 'l' are used. Each is read as "... name -> target": the
			// third token from the end is the link name and the last token is the target.
			Process superProc = Runtime.getRuntime().exec("ls -l " + path);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					superProc.getInputStream()));

			String netLine = null;
			String[] splitLine = null;
			while ((netLine = reader.readLine()) != null) {
				// lrwxrwxrwx 1 root root 21 03-08 05:14 HWUserData ->
				// /dev/block/mmcblk0p28
				if ("l".equals(netLine.substring(0, 1)) == false) {
					continue;
				}
				splitLine = netLine.split("\\s+");
				if (splitLine != null) {
					// With path "/", the line ending "HWUserData -> /dev/block/mmcblk0p28" maps
					// "/HWUserData/" to "/dev/block/mmcblk0p28/". The trailing separators mean a
					// prefix only matches whole path components.
					String linkPath = path + splitLine[splitLine.length - 3] + File.separator;
					String realPath = splitLine[splitLine.length - 1] + File.separator;
					sysLinkToReal.put(linkPath, realPath);
					sysRealToLink.put(realPath, linkPath);
				}
			}
			reader.close();
			superProc.destroy();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	// 将系统软链接路径转换为真实路径(e.g. /sdcard/ => /storage/sdcard0)
	public static String convertLinkToRealPath(String srcPath) {
		getSystemLinks();
		String sMatchLink = "";
		// The longest matching link wins, so a more specific link beats a shorter one that is also
		// a prefix of srcPath.
		for (String mapPath : sysLinkToReal.keySet()) {
			if (srcPath.startsWith(mapPath)) {
				if (mapPath.length() > sMatchLink.length()) {
					sMatchLink = mapPath;
				}
			}
		}
		if (TextUtils.isEmpty(sMatchLink)) {
			return srcPath;
		}

		// Because srcPath starts with sMatchLink, the first occurrence is the leading prefix:
		// "/sdcard/a.txt" with "/sdcard/" mapped to "/storage/sdcard0/" gives
		// "/storage/sdcard0/a.txt".
		String destPath = srcPath.replaceFirst(sMatchLink,
				sysLinkToReal.get(sMatchLink));
		return destPath;
	}

	// 将真实路径转换为系统软链接路径(e.g. /storage/sdcard0 => /sdcard/)
	public static String convertRealPathToLink(String srcPath) {
		getSystemLinks();
		String sMatchLink = "";
		for (String mapPath : sysRealToLink.keySet()) {
			if (srcPath.startsWith(mapPath)) {
				if (mapPath.length() > sMatchLink.length()) {
					sMatchLink = mapPath;
				}
			}
		}
		if (TextUtils.isEmpty(sMatchLink)) {
			return srcPath;
		}

		String destPath = srcPath.replaceFirst(sMatchLink,
				sysRealToLink.get(sMatchLink));
		return destPath;
	}

	// 获取真实链接路径
	public static String getRealRootPathFromLink(String srcPath) {
		getSystemLinks();
		String sMatchLink = "";
		for (String mapPath : sysLinkToReal.keySet()) {
			if (srcPath.startsWith(mapPath)) {
				if (mapPath.length() > sMatchLink.length()) {
					sMatchLink = mapPath;
				}
			}
		}
		String destPath = null;
		if (TextUtils.isEmpty(sMatchLink) == false) {
			destPath = sysLinkToReal.get(sMatchLink);
		}

		return destPath;
	}

	/**
	 * 获取当前路径存储卡根目录
	 *
	 * @param ctx
	 * @param srcPath
	 * @return 传入路径对应存储设备的根目录，如 /mnt/sdcard/Android/data/com.ksher/files 规约到 /mnt/sdcard/, 如果规约失败，则返回null
	 */
	public static String getRootPath(Context ctx, String srcPath) {
		// Each call does a full mount scan, plus a second scan on the first call to fill
		// s_dcardStats. Of the fresh roots, the longest one that is a prefix of srcPath wins:
		// "/storage/sdcard1/DCIM/" picks "/storage/sdcard1/" over "/storage/".
		if(TextUtils.isEmpty(srcPath)) {
			return null;
		}
		ArrayList<SDCardStat> stat = getSDCardStats(ctx);
		if(s_dcardStats==null) {
			s_dcardStats = getSDCardStats(ctx);
		}
		String destPath = "";
		for (SDCardStat sdcardStat : stat) {
			String rootPath = sdcardStat.rootPath;
			if(srcPath.startsWith(rootPath)) {
				if(rootPath.length() > destPath.length()) {
					destPath = rootPath;
				}
			}
		}

		if(!TextUtils.isEmpty(destPath)) {
			return destPath;
		}

		// 通过系统软链接查找真实根目录
		destPath = getRealRootPathFromLink(srcPath);
		if(TextUtils.isEmpty(destPath)) {
			return null;
		}
		for (SDCardStat sdcardStat : s_dcardStats) {
			if(destPath.equals(sdcardStat.rootPath)) {
				return destPath;
			}
		}
		return null;
	}

	/**
	 * 获取该路径的存储卡名称
	 * @param ctx
	 * @param srcPath
	 * @return 传入SD卡的名称
	 */
	public static String getSDCardName(Context ctx, String srcPath) {
		if(TextUtils.isEmpty(srcPath)) {
			return "";
		}
		String rootPath = getRootPath(ctx, srcPath);
		if(TextUtils.isEmpty(rootPath)) {
			return "";
		}

		SDCardStat sel = null;
		// Looks only in the cached list; when several entries share the root, the last one wins.
		for (SDCardStat stat : s_dcardStats) {
			if(rootPath.equals(stat.rootPath)) {
				sel = stat;
			}
		}

		if(null!=sel) {
			return sel.name;
		}
		return "";
	}

	/**
	 * 返回系统所有存储设备的汇总
	 * @param stats
	 * @return
	 */
	public static DiskStat getTotalSDCardStat(ArrayList<SDCardStat> stats) {
		// Sums bytes across entries. Entries whose StatFs call failed add 0 to both totals.
		DiskStat ret = new DiskStat(0, 0);
		for (SDCardStat stat : stats) {
			ret.used += stat.usedSize;
			ret.total += stat.totalSize;
		}
		return ret;
	}

	/**
	 * 返回指定路径所在存储设备的可用空间大小
	 * 该路径可以为各个存储设备下的任何路径。
	 * @param ctx
	 * @param path
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static long getAvailableSize(Context ctx, String path) {
		// Returns 0 for an empty path or a path with no known storage root; otherwise it returns
		// the free bytes of the filesystem at that root.
		if (TextUtils.isEmpty(path)) {
			return 0;
		}
	
		String rootPath = getRootPath(ctx, path);
		if (TextUtils.isEmpty(rootPath)) {
			return 0;
		}

		StatFs stat = new StatFs(rootPath);
		Logger.v("SDCardUtils","stat.getBlockSize() = " + stat.getBlockSize()+ " stat.getAvailableBlocks() " + stat.getAvailableBlocks());
		Logger.v("SDCardUtils","stat.getBlockSize() = " + (long)stat.getBlockSize()+ " stat.getAvailableBlocks() " + (long)stat.getAvailableBlocks());
		Logger.v("SDCardUtils","size = " + (long) stat.getBlockSize() * stat.getAvailableBlocks());
		// Converting to long before multiplying keeps large results from overflowing int:
		// 4096-byte blocks × 1,000,000 available blocks gives 4,096,000,000 bytes.
		long availableBlocks = stat.getAvailableBlocks();
		long blockSize = stat.getBlockSize();
		long size = blockSize * availableBlocks; //可用的字节空间
		Logger.v("SDCardUtils","size = " + size);
		return size;
	}

	private static String findSDCardPath(String[] item) {
		// Returns the first qualifying field. A field containing "sd" (but not "extrasd_bind"),
		// "emmc" or "ext_card" qualifies only if its parent is SDCARD_PATH, SDCARD_PATH's parent,
		// "/storage/" or "/storage/removable/". So "/storage/sdcard1" is accepted, while
		// "/mnt/media_rw/sdcard1" is not.
		for (String str : item) {
			String lower = str.toLowerCase();
			// 排除 extrasd_bind
			if (((lower.contains("sd") && !lower.contains("extrasd_bind"))) 
					|| lower.contains("emmc") || lower.contains("ext_card")) {
				String rootPath = getParentPath(str);
				if (rootPath.equals(getParentPath(SDCARD_PATH))
						|| rootPath.equals(SDCARD_PATH) || rootPath.equals("/storage/")
						|| rootPath.equals("/storage/removable/")) { // 过滤掉非根目录下的 sdcard 目录
					return str;
				}
			}
			if (str.equals("/mnt/ext_sdcard")) {
				return str;
			}
			if (str.equals("/udisk")) {
				return str;
			}
			if (str.equals("/HWUserData")) {
				return str;
			}
		}
		return null;
	}

	/**
	 * Drops the last character before cutting after the last separator, so it works with or
	 * without a trailing slash. "/storage/emulated/0/" gives "/storage/emulated/",
	 * "/storage/sdcard1" gives "/storage/", and null or "" gives "".
	 */
	public static String getParentPath(String orgPath) {
		String parentPath = "";
		if (null != orgPath && orgPath.length() > 0) {
			orgPath = orgPath.substring(0, orgPath.length() - 1);
			int i = orgPath.lastIndexOf(File.separator);
			parentPath = orgPath.substring(0, i + 1);
		}
		return parentPath;
	}

	private static String findUDiskPath(String[] item) {
		// Returns the first field that contains any of these markers, ignoring case; the field is
		// returned in its original case.
		String strs[] = new String[] {
				"udisk", "usbotg", "disk1", "disk2", "disk3", "disk4",
				"usbdrivea", "usbdriveb", "usbdrivec", "usbdrived",
		};
		for (String line : item) {
			String lower = line.toLowerCase();
			for (String checkStr : strs) {
				if (lower.contains(checkStr)) {
					return line;
				}
			}
		}
		return null;
	}

	private static SDCardStat.Format findSDCardFormat(String[] item) {
		// Tokens longer than the longest format name are skipped; among the shown values that is
		// "sdcardfs", 8 characters. After that, the first token whose exact, case-sensitive text
		// equals a Format name decides the format.
		SDCardStat.Format[] values = SDCardStat.Format.values();
		int maxLen = 0, minLen = 0;
		for (SDCardStat.Format value : values) {
			int len = value.toString().length();
			if (len > maxLen) {
				maxLen = len;
			} else if (len < minLen) {
				minLen = len;
			}
		}

		for (String str : item) {
			if (str.length() < minLen || str.length() > maxLen) {
				continue;
			}

			for (SDCardStat.Format value : SDCardStat.Format.values()) {
				if (value.toString().equals(str)) {
					return value;
				}
			}
		}
		return null;
	}

	private static String findVoldDevNodeIndex(String[] item) {
		// Uses the first field, the mounted device. "/dev/block/vold/179:65" becomes "179:65", and
		// a device without that prefix is returned unchanged.
		String index = null;
		if (item != null && item.length > 0) {
			String firstStr = item[0];
			if (TextUtils.isEmpty(firstStr)) {
				return null;
			}
			index = firstStr.replaceFirst("/dev/block/vold/", "");
		}
		return index;
	}

	private static int findVoldDevNodeMinorIndex(String[] item) {
		String voldDevIdx = findVoldDevNodeIndex(item);
		if(TextUtils.isEmpty(voldDevIdx)) {
			return -1;
		}
		// "179:65" splits into "179" and "65", giving 65. A value without a colon gives -1.
		String[] minorIdx = voldDevIdx.split(":");
		if(minorIdx==null || minorIdx.length<2) {
			return -1;
		}
		// A non-numeric part after the colon (a newer vold name) counts as no minor, like a line
		// without one.
		try {
			return Integer.valueOf(minorIdx[1]);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * Because filePath is non-empty, getRootPath fills s_dcardStats before the loop reads it. A
	 * null root matches no entry, so the method returns null.
	 */
	public static SDCardStat findSDCardStatByPath(Context ctx, String filePath) {
		if(TextUtils.isEmpty(filePath)) {
			return null;
		}
		String rootPath = getRootPath(ctx, filePath);
		for (SDCardStat sdcardStat : s_dcardStats) {
			if(sdcardStat.rootPath.equals(rootPath)) {
				return sdcardStat;
			}
		}
		return null;
	}

	/**
	 * Returns null when the path does not exist or StatFs cannot read it. Callers then leave their
	 * sizes unchanged.
	 */
	private static DiskStat getDiskCapacity(String pathName) {
		File path = new File(pathName);
		if (!path.exists()) {
			return null;
		}
		StatFs sf;
		try {
			sf = new StatFs(pathName);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		long blockSize = sf.getBlockSize();
		long blockCount = sf.getBlockCount();
		long availCount = sf.getAvailableBlocks();
		// Used bytes are derived from blocks not available to the app, so reserved blocks count as
		// used. With 4096-byte blocks, 1000 blocks and 250 available, this gives used 3,072,000
		// and total 4,096,000.
		return new DiskStat((blockCount - availCount) * blockSize, blockCount * blockSize);
	}

	/**
	 * Byte counts. The fields are mutable so getTotalSDCardStat can add every volume into one
	 * instance.
	 */
	public static class DiskStat {
		public long used;
		public long total;

		public DiskStat(long used, long total) {
			this.used = used;
			this.total = total;
		}
	}

	/**
	 * One storage volume: its root with a trailing separator, its format, its sizes in bytes, and
	 * the vold minor used for ordering.
	 */
	public static class SDCardStat {
		public String name; // 存储卡名称
		public String rootPath; // 存储卡根目录路径
		public long usedSize;
		public long totalSize;
		public Format format;
		public boolean isCaseSensitive;
		/**
		 * Static and mutable. getSDCardStats gives the USB entry this value plus one.
		 */
		public static int SDCARD_MAX_COUNT = 1024;
		public int voldMinorIdx; // 以 /dev/block/vold/179:xxx 为例，xxx 为次设备号
		public String excludePath; // 用于排除不想统计的路径

		/**
		 * Uses the supplied sizes with format vfat and an empty exclude path.
		 */
		public SDCardStat(String rootPath, long usedSize, long totalSize, int voldMinorIdx) {
			this(rootPath, usedSize, totalSize, Format.vfat, voldMinorIdx, "");
		}

		public SDCardStat(String rootPath, Format format, int voldMinorIdx) {
			this(rootPath, format, voldMinorIdx, "");
		}

		/**
		 * Measures capacity with StatFs at construction time. When that fails, both sizes stay 0,
		 * which getSDCardStats checks before adding the default storage.
		 */
		public SDCardStat(String rootPath, Format format, int voldMinorIdx, String excludePath) {
			DiskStat ds = SDCardUtil.getDiskCapacity(rootPath);
			if(null!=ds) {
				usedSize = ds.used;
				totalSize = ds.total;
			}
			this.rootPath = rootPath;
			this.format = format;
			this.isCaseSensitive = checkCaseSensitive(format);
			this.voldMinorIdx = voldMinorIdx;
			this.excludePath = excludePath;
		}

		/**
		 * Uses the supplied sizes and makes no StatFs call.
		 */
		public SDCardStat(String rootPath, long usedSize, long totalSize, Format format, int voldMinorIdx, String excludePath) {
			this.rootPath = rootPath;
			this.usedSize = usedSize;
			this.totalSize = totalSize;
			this.format = format;
			this.isCaseSensitive = checkCaseSensitive(format);
			this.voldMinorIdx = voldMinorIdx;
			this.excludePath = "";
		}

		/**
		 * Only vfat and exfat count as case-insensitive; every other format, and null, counts as
		 * case-sensitive.
		 */
		public boolean checkCaseSensitive(Format fmt) {
			return (fmt != Format.vfat && fmt != Format.exfat);
		}

		// 设置排除路径，并从容量统计中减去该路径的磁盘容量
		public void setExcludePath(String excludePath) {
			// StatFs measures the whole filesystem holding excludePath, so excluding a path on the
			// same volume as rootPath brings both sizes to 0. Each call subtracts again.
			DiskStat ds = SDCardUtil.getDiskCapacity(excludePath);
			if (null != ds) {
				usedSize -= ds.used;
				totalSize -= ds.total;
			}
			this.excludePath = excludePath;
		}

		public enum Format {
			vfat, exfat, ext4, fuse, sdcardfs;
		}

		public void refreshDiskCapacity() {
			// Overwrites the sizes with a fresh measurement, which undoes any subtraction made by
			// setExcludePath.
			DiskStat ds = SDCardUtil.getDiskCapacity(rootPath);
			if (null != ds) {
				usedSize = ds.used;
				totalSize = ds.total;
			}
		}
	}

}
