/*
 * Exposes device facts to script callers of a UZModule: build and identity data, CPU, memory,
 * storage and screen metrics. Each jsmethod_ method gathers its values through private helpers,
 * puts them with status true into one JSONObject and answers with success. If building that object
 * throws, it answers through error with status false and a message in a second object. The helpers
 * read Build, system services, StatFs, Environment and files under /proc and /sys. Several of them
 * turn read failures into a fallback value such as "", 1 or a zero size instead of throwing.
 */
package com.dorrobex.phoneInfo;

import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class PhoneInfo extends UZModule {

	public PhoneInfo(UZWebView webView) {
		super(webView);
	}

	/**
	 * Unlike the other jsmethod_ methods, this one catches every Exception, so a missing service
	 * or a refused identifier read also ends in the error callback.
	 */
	public void jsmethod_getBaseInfo(UZModuleContext moduleContext){
		try {
			String brand = Build.BRAND;  // Android 系统定制商
			String model = Build.MODEL;  // 手机型号
			String manufacturer= Build.MANUFACTURER; // 手机厂商
			String version = android.os.Build.VERSION.RELEASE;  // Android系统版本号
			int sdkVersion=android.os.Build.VERSION.SDK_INT;
			TelephonyManager tm = (TelephonyManager)moduleContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
			String id = tm.getDeviceId();  // 手机设备识别码
			WifiManager wifi = (WifiManager) moduleContext.getContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			String macAddress = info.getMacAddress();  // WiFi的macAddress地址
			int bootTime = getTimes(); //获取开机时长(分钟)
			JSONObject ret = new JSONObject();
			ret.put("status", true);
			ret.put("brand", brand);
			ret.put("model", model);
			ret.put("manufacturer", manufacturer);
			ret.put("version", version);
			ret.put("sdkVersion", sdkVersion);
			ret.put("id", id);
			ret.put("macAddress", macAddress);
			ret.put("bootTime", bootTime);
			moduleContext.success(ret, false);
		} catch (Exception e) {
			try {
				JSONObject ret = new JSONObject();
				JSONObject err = new JSONObject();
				ret.put("status", false);
				err.put("msg", "获取手机基本信息失败");
				moduleContext.error(ret, err, false);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	public void jsmethod_getCpuInfo(UZModuleContext moduleContext){
		try {
			String architecture = getCpuName();  // CPU架构
			int coreNumber = getNumCores();  // CPU核心个数
			String minFrequency = getCpuFrequency("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq");  // CPU最小频率
			String maxFrequency = getCpuFrequency("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");  // CPU最大频率
			JSONObject ret = new JSONObject();
			ret.put("status", true);
			ret.put("architecture", architecture);
			ret.put("coreNumber", coreNumber);
			ret.put("minFrequency", minFrequency);
			ret.put("maxFrequency", maxFrequency);
			moduleContext.success(ret, false);
		} catch (JSONException e) {
			try {
				JSONObject ret = new JSONObject();
				JSONObject err = new JSONObject();
				ret.put("status", false);
				err.put("msg", "获取CPU信息失败");
				moduleContext.error(ret, err, false);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}

	public void jsmethod_getMemoryInfo(UZModuleContext moduleContext){
		// Only JSONException is caught, so a runtime exception from either memory helper
		// propagates to the caller of this method.
		try {
			String totalMemory = getTotalMemory(moduleContext.getContext()); // 总内存
			String availableMemory = getAvailMemory(moduleContext.getContext()); // 剩余内存
			JSONObject ret = new JSONObject();
			ret.put("status", true);
			ret.put("totalMemory", totalMemory);
			ret.put("availableMemory", availableMemory);
			moduleContext.success(ret, false);
		} catch (JSONException e) {
			try {
				JSONObject ret = new JSONObject();
				JSONObject err = new JSONObject();
				ret.put("status", false);
				err.put("msg", "获取内存信息失败");
				moduleContext.error(ret, err, false);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}

	public void jsmethod_getStorageInfo(UZModuleContext moduleContext){
		// The two SD card sizes are measured only when this code is 1003 (mounted). For any other
		// code, including 1004 read-only, they stay "0MB", while the SD card path is reported
		// regardless.
		try {
			int sdCardStatus = getStatusCode(); // sdCard状态：1001(卸载前)、1002(检查中)、1003(已挂载)、1004(已挂载，但只读)、1005(已移除)、1006(已对应用程序共享)、1007(无法挂载，例如文件系统损坏了)、1008(未被挂载)
			String sdCardPath = Environment.getExternalStorageDirectory().getPath(); // 获取sdCard的path路径
			String sdCardTotalSize = getSDCardTotalSize(moduleContext.getContext()); // 获取sdCard的总空间大小
			String sdCardAvailableSize = getSDCardAvailableSize(moduleContext.getContext()); // 获取SDCard的可用大小
			String romTotalSize = getRomTotalSize(moduleContext.getContext()); // 获取rom总大小
			String romAvailableSize = getRomAvailableSize(moduleContext.getContext()); // 获取rom可用大小
			String romPath = Environment.getDataDirectory().getPath(); // 获取rom的path路径
			JSONObject ret = new JSONObject();
			ret.put("status", true);
			ret.put("sdCardStatus", sdCardStatus);
			ret.put("sdCardPath", sdCardPath);
			ret.put("sdCardTotalSize", sdCardTotalSize);
			ret.put("sdCardAvailableSize", sdCardAvailableSize);
			ret.put("romTotalSize", romTotalSize);
			ret.put("romAvailableSize", romAvailableSize);
			ret.put("romPath", romPath);
			moduleContext.success(ret, false);
		} catch (JSONException e) {
			try {
				JSONObject ret = new JSONObject();
				JSONObject err = new JSONObject();
				ret.put("status", false);
				err.put("msg", "获取存储信息失败");
				moduleContext.error(ret, err, false);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}

	public void jsmethod_getDisplayInfo(UZModuleContext moduleContext){
		try {
			DisplayMetrics metric = new DisplayMetrics();
			WindowManager wm = (WindowManager) moduleContext.getContext().getSystemService(Context.WINDOW_SERVICE);
			// getMetrics fills the passed object in place, which is why it is created first.
			wm.getDefaultDisplay().getMetrics(metric);
			int width = metric.widthPixels; // 屏幕宽度（像素）
			int height = metric.heightPixels;  // 屏幕高度（像素）
			int densityDpi = metric.densityDpi;  // 屏幕密度dpi
			JSONObject ret = new JSONObject();
			ret.put("status", true);
			ret.put("width", width);
			ret.put("height", height);
			ret.put("densityDpi", densityDpi);
			moduleContext.success(ret, false);
		} catch (JSONException e) {
			try {
				JSONObject ret = new JSONObject();
				JSONObject err = new JSONObject();
				ret.put("status", false);
				err.put("msg", "获取显示信息失败");
				moduleContext.error(ret, err, false);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}


	private int getTimes() {
		//获取开机时长(分钟)
		long ut = SystemClock.elapsedRealtime() / 1000;
		if (ut == 0) {
			ut = 1;
		}
		// Integer division gives minutes: 7,500 s returns 125, and anything under 60 s returns 0.
		return (int)(ut / 60);
	}

	// 获取CPU最大最小频率
	private String getCpuFrequency(String path) {
		String cpuFrequency = "";
		try {
			// The file is read by running the system cat binary as a child process and taking the
			// first line of its standard output. The callers pass cpu0 paths, so only the first
			// core's value is reported.
			String[] args = { "/system/bin/cat", path };
			ProcessBuilder cmd = new ProcessBuilder(args);
			Process process = cmd.start();

			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(process.getInputStream()));
			String line = bufferedReader.readLine();
			bufferedReader.close();
			process.destroy();
			// The first line is divided by 1000: 1800000 becomes "1800.0 MHz". On IOException, or
			// when the file gives no number, the result stays "".
			cpuFrequency = (Long.parseLong(line)/1000.0) + " MHz";
		} catch (IOException | NumberFormatException e) {
			e.printStackTrace();
		}
		return cpuFrequency;
	}

	// CpuName
	private String getCpuName() {
		FileReader fr = null;
		BufferedReader br = null;
		try {
			fr = new FileReader("/proc/cpuinfo");
			br = new BufferedReader(fr);
			String text;
			// Returns the text after the colon of the first line that names the CPU: "Processor" on
			// older ARM kernels, "model name" on x86, "Hardware" on Android's arm64 kernels. The
			// "processor" lines only hold an index; with no name line the result is "".
			while ((text = br.readLine()) != null) {
				// The pattern must match the whole line, with at least one whitespace after the
				// colon. For example, "model name\t: Intel(R) Atom" matches, and the split below
				// yields "Intel(R) Atom".
				if (text.matches("(Processor|model name|Hardware)\\s*:\\s+.+")) {
					// The limit of 2 keeps any later colons inside the returned name.
					String[] array = text.split(":\\s+", 2);
					return array[1];
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fr != null) {
				try {
					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return "";
	}

	// CPU核心个数
	private int getNumCores() {
		try {
			File dir = new File("/sys/devices/system/cpu/");
			// listFiles gives null when the folder cannot be listed. Reading its length then
			// throws, and the catch turns that into 1.
			File[] files = dir.listFiles(new CpuFilter());
			// Counts the entries named cpu and a number. If listing fails, the method reports 1 core.
			return files.length;
		} catch (Exception e) {
			e.printStackTrace();
			return 1;
		}
	}

	private class CpuFilter implements FileFilter {
		@Override
		public boolean accept(File pathname) {
			// Pattern.matches must match the whole name, so cpufreq and cpuidle are not counted,
			// while cpu10 and above are.
			if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
				return true;
			}
			return false;
		}
	}

	private String getTotalMemory(Context context) {
		String memInfoPath = "/proc/meminfo";// 系统内存信息文件
		long totalMemory = 0;
		try {
			FileReader fileReader = new FileReader(memInfoPath);
			BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
			// This relies on MemTotal being the first line of /proc/meminfo, which is how the
			// kernel lays the file out.
			String line = bufferedReader.readLine();// 读取meminfo第一行，系统内存大小

			// "MemTotal:        3882140 kB" splits on whitespace runs into "MemTotal:", "3882140"
			// and "kB"; index 1 is the size in kB.
			line = line.split("\\s+")[1];
			// Multiplying by 1024L widens to long before the product, so 3882140 kB becomes
			// 3,975,311,360 bytes without overflowing int.
			totalMemory = Integer.valueOf(line) * 1024L;
			bufferedReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If reading fails, totalMemory stays 0 and the formatted zero is returned.
		return Formatter.formatFileSize(context, totalMemory);// Byte转换为KB或者MB，内存大小规格化
	}

	private String getAvailMemory(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		// availMem is in bytes. formatFileSize picks the unit and the locale's number format, so
		// the value comes back as text rather than a number.
		return Formatter.formatFileSize(context, mi.availMem);
	}

	// 获取SDCard总空间的大小
	private String getSDCardTotalSize(Context context) {
		// The storage state is read again on each call, so getStorageInfo queries it three times
		// in one reply.
		int statusCode = getStatusCode();
		String SDCardTotalSize = "0MB";
		if (statusCode == 1003) {
			String SDCardPath = Environment.getExternalStorageDirectory().getPath(); // 获取sdcard的path路径
			StatFs SDCardStat = new StatFs(SDCardPath);
			// The size in bytes is block size times block count, computed in long; for example,
			// 4,096 × 7,500,000 = 30,720,000,000.
			long SDCardBlockSize = SDCardStat.getBlockSize();
			long SDCardTotalCount = SDCardStat.getBlockCount();
			SDCardTotalSize = Formatter.formatFileSize(context, SDCardBlockSize * SDCardTotalCount);
		}
		return SDCardTotalSize;
	}

	// 获取SDCard可用大小
	private String getSDCardAvailableSize(Context context) {
		int statusCode = getStatusCode();
		String SDCardAvailableSize = "0MB";
		if (statusCode == 1003) {
			String SDCardPath = Environment.getExternalStorageDirectory().getPath(); // 获取sdcard的path路径
			StatFs SDCardStat = new StatFs(SDCardPath);
			long SDCardBlockSize = SDCardStat.getBlockSize();
			// getAvailableBlocks counts only the blocks free to apps, which can be fewer than all
			// free blocks.
			long SDCardAvailableCount = SDCardStat.getAvailableBlocks();
			SDCardAvailableSize = Formatter.formatFileSize(context, SDCardBlockSize * SDCardAvailableCount);
		}
		return SDCardAvailableSize;
	}

	// rom总大小
	private String getRomTotalSize(Context context) {
		// Measured on the data partition, with no mount-state check before StatFs.
		String romPath = Environment.getDataDirectory().getPath();
		StatFs romStat = new StatFs(romPath);
		long romBlockSize = romStat.getBlockSize();
		long romCount = romStat.getBlockCount();
		return Formatter.formatFileSize(context, romBlockSize * romCount);
	}

	// rom剩余空间
	private String getRomAvailableSize(Context context) {
		// Same data partition, and again only the blocks available to apps are counted.
		String romPath = Environment.getDataDirectory().getPath();
		StatFs romStat = new StatFs(romPath);
		long romBlockSize = romStat.getBlockSize();
		long romAvailable = romStat.getAvailableBlocks();
		return Formatter.formatFileSize(context, romBlockSize * romAvailable);
	}

	/**
	 * Maps the external storage state string to the numeric codes listed in getStorageInfo.
	 * MEDIA_NOFS and MEDIA_REMOVED both give 1005, and a state that none of the branches names
	 * gives 0.
	 */
	private int getStatusCode() {
		String SDCardStatus = Environment.getExternalStorageState();
		int statusCode = 0;
		if (Environment.MEDIA_BAD_REMOVAL.equals(SDCardStatus)) {
			statusCode = 1001;
		} else if (Environment.MEDIA_CHECKING.equals(SDCardStatus)) {
			statusCode = 1002;
		} else if (Environment.MEDIA_MOUNTED.equals(SDCardStatus)) {
			statusCode = 1003;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(SDCardStatus)) {
			statusCode = 1004;
		} else if (Environment.MEDIA_NOFS.equals(SDCardStatus)) {
			statusCode = 1005;
		} else if (Environment.MEDIA_REMOVED.equals(SDCardStatus)) {
			statusCode = 1005;
		} else if (Environment.MEDIA_SHARED.equals(SDCardStatus)) {
			statusCode = 1006;
		} else if (Environment.MEDIA_UNMOUNTABLE.equals(SDCardStatus)) {
			statusCode = 1007;
		} else if (Environment.MEDIA_UNMOUNTED.equals(SDCardStatus)) {
			statusCode = 1008;
		}
		return statusCode;
	}
}
