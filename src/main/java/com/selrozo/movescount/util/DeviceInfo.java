/*
 * Gathers a snapshot of the device's hardware and software facts into a per-instance string map,
 * keyed by the private key constants. The constructor fills the map from system properties read by
 * reflection, android.os.Build fields, display metrics, /proc and /sys files, the media encoder
 * list and PackageManager feature flags, and then sends the basic analytics events. GPU facts are
 * added only by initializeGPUInfo, which must run on a thread with a current EGL/GLES context; it
 * also saves a GPU identifier to settings for later runs. Callers read named subsets through
 * getGroupInfo or the combined strings from getDeviceDetails and the unique-ID getters. The AVC
 * level, encoder quality, CPU part, GL-queried flag and logging flags are static, so every
 * instance shares them and each constructor run overwrites them.
 */
package com.selrozo.movescount.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.opengl.EGL14;
import android.opengl.EGLDisplay;
import android.opengl.GLES20;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.selrozo.movescount.analytics.Analytics;
import com.selrozo.movescount.dramaplayer.VideoEncoder;
import com.selrozo.movescount.dramaplayer.VideoEncoder.EncoderQuality;
import com.selrozo.movescount.storage.SettingsStore;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DeviceInfo {

    public static final String TAG = DeviceInfo.class.getSimpleName();
    private static final boolean DEBUG = false;

    // Key values that are used to reference when getting the wanted items with getGroupInfo()
    private static final String DEVICE_MOD = "dMod";
    /**
     * Custom-ROM keys: each is filled in the constructor from one system property, and holds the
     * empty string when that property is absent, since getSystemProperty is always given "" as its
     * default.
     */
    private static final String DEVICE_MOD_DEVICE = "dModDevice";
    private static final String DEVICE_MOD_VERSION = "dModVersion";
    private static final String DEVICE_MOD_MOD_VERSION = "dModModVersion";
    private static final String DEVICE_MOD_SHORT_VERSION = "dModShortVersion";
    private static final String DEVICE_MOD_DISPLAY_VERSION = "dModDisplayVersion";
    private static final String DEVICE_MOD_RELEASE_TYPE = "dModReleaseType";
    private static final String DEVICE_MOD_DEVELOPER_ID = "dModDeveloperID";
    private static final String DEVICE_MOD_PACKAGE = "dModPackage";

    /**
     * Keys whose values are copied straight from android.os.Build fields in the constructor, with
     * no parsing or normalisation.
     */
    private static final String DEVICE_BOARD = "dBoard";
    private static final String DEVICE_BRAND = "dBrand";
    private static final String DEVICE_VERSION = "dVersion";
    private static final String DEVICE_DEVICE = "dDevice";
    private static final String DEVICE_DISPLAY = "dDisplay";
    private static final String DEVICE_HARDWARE = "dHardware";
    private static final String DEVICE_ID = "dID";
    private static final String DEVICE_MODEL = "dModel";
    private static final String DEVICE_MANUFACTURER = "dManufacturer";
    private static final String DEVICE_PRODUCT = "dProduct";

    /**
     * DEVICE_PLATFORM holds ro.mediatek.platform when that is non-empty, otherwise
     * ro.board.platform; the ABI keys hold ro.product.cpu.abi and abi2, and the unique ID and CPU
     * part are derived in the constructor.
     */
    private static final String DEVICE_PLATFORM = "dPlatform";
    private static final String DEVICE_RELEASE = "dRelease";
    private static final String DEVICE_CPU_ABI_1 = "dCPU_ABI_1";
    private static final String DEVICE_CPU_ABI_2 = "dCPU_ABI_2";
    private static final String DEVICE_UNIQUE_ID = "dUniqueID";
    private static final String DEVICE_CPU_PART = "dCPUPart";

    /**
     * Feature keys: the constructor stores each one as the literal string "true" or "false" from
     * PackageManager.hasSystemFeature, so after construction none of them is null in infoMap.
     */
    private static final String HW_FEATURE_TELEPHONY = "hwFeatureTelephony";
    private static final String HW_FEATURE_TOUCHSCREEN = "hwFeatureTouchScreen";
    private static final String HW_FEATURE_USB_ACCESSORY = "hwFeatureUSBAccessory";
    private static final String HW_FEATURE_USB_HOST = "hwFeatureUSBHost";
    private static final String HW_FEATURE_WIFI = "hwFeatureWIFI";
    private static final String HW_FEATURE_WIFI_DIRECT = "hwFeatureWIFIDirect";
    private static final String HW_LOCATION = "hwLocation";
    private static final String HW_LOCATION_GPS = "hwLocationGPS";
    private static final String HW_LOCATION_NETWORK = "hwLocationNetwork";
    private static final String HW_BT = "hwBluetooth";
    private static final String HW_BT_LE = "hwBluetoothLE";
    private static final String HW_CAMERA_BACK = "hwCameraBack";
    private static final String HW_CAMERA_FRONT = "hwCameraFront";
    private static final String HW_NFC = "hwNFC";
    private static final String HW_NFC_HCE = "hwNFCHCE";
    private static final String HW_SENSOR_ACCELEROMETER = "hwSensorAccelerometer";
    private static final String HW_SENSOR_BAROMETER = "hwSensorBarometer";
    private static final String HW_SENSOR_COMPASS = "hwSensorCompass";
    private static final String HW_SENSOR_GYROSCOPE = "hwSensorGyroscope";
    private static final String HW_SENSOR_LIGHT = "hwSensorLight";
    private static final String HW_SENSOR_PROXIMITY = "hwSensorProximity";
    private static final String HW_SENSOR_RELATIVE_HUMIDITY = "hwSensorRelativeHumidity";
    private static final String HW_SENSOR_AMBIENT_TEMPERATURE = "hwSensorAmbientTemperature";
    private static final String HW_SENSOR_STEP_COUNTER = "hwSensorStepCounter";
    private static final String HW_SENSOR_STEP_DETECTOR = "hwSensorStepDetector";
    private static final String HW_SENSOR_HEART_RATE = "hwSensorHeartRate";
    private static final String HW_SENSOR_HEART_RATE_ECG = "hwSensorHeartRateECG";

    /**
     * Free-form chipset descriptions from the ro.device.* properties; they stay empty strings on
     * devices that do not define them.
     */
    private static final String DEVICE_INFO_CHIPSET = "dInfoChipset";
    private static final String DEVICE_INFO_CPU = "dInfoCPU";
    private static final String DEVICE_INFO_GPU = "dInfoGPU";
    private static final String DEVICE_INFO_DISPLAY = "dInfoDisplay";

    /**
     * Derived values computed in the constructor: rounded CPU speed and memory, landscape-ordered
     * resolution, size bucket and density, all stored as strings.
     */
    private static final String DEVICE_CHIP = "dChip";
    private static final String DEVICE_CPU_COUNT = "dCPUCount";
    private static final String DEVICE_CPU_SPEED = "dCPUSpeed";
    private static final String DEVICE_VIDEO_AVC = "dVideoAVC";
    private static final String DEVICE_DISPLAY_SIZE = "dDisplaySize";
    private static final String DEVICE_DISPLAY_DENSITY = "dDisplayDensity";
    private static final String DEVICE_MEMORY_TOTAL = "dMemoryTotal";
    private static final String DEVICE_DISPLAY_WIDTH = "dDisplayWidth";
    private static final String DEVICE_DISPLAY_HEIGHT = "dDisplayHeight";
    private static final String DEVICE_DISPLAY_RESOLUTION = "dDisplayResolution";

    /**
     * Filled only by initializeGPUInfo; until then infoMap.get returns null for these keys, which
     * getDeviceGPUUniqueID handles by reading the saved setting instead.
     */
    private static final String DEVICE_GPU_UNIQUE_ID = "dUniqueIDGPU";
    private static final String OPENGL_VENDOR = "GL_Vendor";
    private static final String OPENGL_RENDERER = "GL_Renderer";
    private static final String OPENGL_VERSION = "GL_Version";

    /**
     * Selectors for getGroupInfo and logAnalytics; any other value makes getGroupInfo fall back to
     * the GROUP_BASIC key list.
     */
    public static final int GROUP_BASIC             = 0;
    public static final int GROUP_BOARD             = 1;
    public static final int GROUP_EXTRA             = 2;
    public static final int GROUP_CPU               = 3;
    public static final int GROUP_DISPLAY           = 4;
    public static final int GROUP_HW                = 5;
    public static final int GROUP_HW_SENSORS        = 6;
    public static final int GROUP_HW_HEALTH         = 7;
    public static final int GROUP_HW_FEATURES       = 8;
    public static final int GROUP_GPU               = 9;
    public static final int GROUP_GPU_EXTENSIONS    = 10;
    public static final int GROUP_GPU_DRAMA_EXT     = 11;
    public static final int GROUP_MOD               = 12;

    /**
     * Static guards that make logAnalytics send each half at most once per process, across all
     * instances.
     */
    private static boolean mDeviceInfoLogged = false;
    private static boolean mDeviceInfoGPULogged = false;
    /**
     * Filled by the constructor and extended by initializeGPUInfo; getInfo returns this same map
     * object, so callers see later GPU additions.
     */
    private final Map<String, String> infoMap;
    /**
     * Static and set by the first successful initializeGPUInfo; an instance created after that
     * skips the GL query, so its own infoMap never receives the GL keys.
     */
    private static boolean mQueryGL = false;
    private final Context context;
    /**
     * Last "CPU part" value seen in /proc/cpuinfo; keeps its previous value when a later read
     * finds no such line.
     */
    private static String mCpuPart = "";

    /**
     * Outputs of queryAVCCodec, shared by all instances; the 480P default is what
     * getVideoMaxVideoQuality would use before any constructor has run.
     */
    private static String mVideoAVCLevelString = "";
    private static int mVideoAVCLevel = 0x00;
    private static VideoEncoder.EncoderQuality mVideoMaxQuality = VideoEncoder.EncoderQuality.QUALITY_480P;
    /**
     * Settings store used only to read and write the saved GPU identifier under
     * "DRAMA_RENDERING_DEVICE".
     */
    private final SettingsStore preferences;

    /**
     * @return Map that contains the device related information.
     */
    public Map<String, String> getInfo() {
        // Returns the live map rather than a copy, so entries the caller adds or removes affect
        // every later getter on this instance.
        return infoMap;
    }

    /**
     * @return Max video encoder level.
     */
    public static int getVideoAVCLevel() {
        return mVideoAVCLevel;
    }

    /**
     * @return Max video encoder level as string.
     */
    public static String getVideoAVCLevelString() {
        return mVideoAVCLevelString;
    }

    /**
     * @return Max video quality the device is suitable for.
     */
    public EncoderQuality getVideoMaxVideoQuality() {
        // Starts from the level-derived quality set by queryAVCCodec and caps it at 480p for the
        // listed platform identifiers, which must match exactly and with the same letter case.
        EncoderQuality returnValue = mVideoMaxQuality;
        String platform = infoMap.get(DEVICE_PLATFORM);
        // These platforms are limited to 480p
        if (platform.equals("exynos3") ||
            platform.equals("exynos4") ||
            platform.equals("hi6210sft") ||
            platform.equals("hi6620oem") ||
            platform.equals("MT6572") ||
            platform.equals("MT6582") ||
            platform.equals("u2")) {
            returnValue = EncoderQuality.QUALITY_480P;
        }

        return returnValue;
    }

    /**
     * Get device unique ID
     *
     * @return String with format "Manufacturer|Model|Platform|Release"
     */
    public String getDeviceUniqueIDShort() {
        // The release part includes any bracketed ROM short version, e.g. "7.1.2 [14.1]", so
        // unlike getDeviceUniqueID this ID changes when the OS is updated; a missing value is
        // formatted as "null".
        String uniqueID = String.format("%s|%s|%s|%s", infoMap.get(DEVICE_MANUFACTURER),
                                                       infoMap.get(DEVICE_MODEL),
                                                       infoMap.get(DEVICE_PLATFORM),
                                                       infoMap.get(DEVICE_RELEASE));

        return uniqueID;
    }

    /**
     * Get device unique ID
     *
     * @return String with format "Manufacturer|Model|Platform|Resolution|"
     */
    public String getDeviceUniqueID() {
        // Built once by the constructor as manufacturer|model|platform|resolution| with a trailing
        // separator; the resolution is in landscape order, so the ID does not depend on
        // orientation at start-up.
        return infoMap.get(DEVICE_UNIQUE_ID);
    }

    /**
     * Get device GPU unique ID
     *
     * @return String with format "Manufacturer|Model|Platform|Resolution|Vendor|Renderer|"
     */
    public String getDeviceGPUUniqueID() {
        // Prefers this instance's value; the saved setting was written by an earlier
        // initializeGPUInfo, possibly in an earlier run, and reads "Unknown" when none was ever
        // stored.
        String uniqueID = infoMap.get(DEVICE_GPU_UNIQUE_ID);
        if(uniqueID == null) {
            // GPU info not queried yet, use the stored value from the settings storage
            uniqueID = preferences.prefs.getString("DRAMA_RENDERING_DEVICE", "Unknown");
        }
        return uniqueID;
    }

    /**
     * Get OS version
     *
     * @return String with OS version information
     */
    public String getDeviceOSVersion() {
        String version = infoMap.get(DEVICE_RELEASE);
        // The constructor always stores DEVICE_RELEASE, so the bare Build release is only used if
        // the entry was removed from the shared map.
        if(version == null) {
            version = android.os.Build.VERSION.RELEASE;
        }
        return version;
    }

    /**
     * Get device details
     *
     * @return Map with detalied device details
     */
    public HashMap<String, String> getDeviceDetails() {
        // Builds a new map on every call from the same four infoMap values; "%s" turns a missing
        // value into the text "null" instead of throwing.
        HashMap<String, String> detailsMap = new HashMap<>();

        String manufacturer = infoMap.get(DEVICE_MANUFACTURER);
        String model = infoMap.get(DEVICE_MODEL);
        String platform = infoMap.get(DEVICE_PLATFORM);
        String os = infoMap.get(DEVICE_RELEASE);

        // OS version
        detailsMap.put("Release", String.format("%s", os));

        // device manufacturer
        detailsMap.put("Manufacturer", String.format("%s", manufacturer));

        // device manufacturer and model
        detailsMap.put("ManufacturerAndModel", String.format("%s|%s", manufacturer, model));

        // device manufacturer, model and relase
        detailsMap.put("ManufacturerAndModelAndRelease", String.format("%s|%s|%s", manufacturer, model, os));

        // platform
        detailsMap.put("Platform", String.format("%s", platform));

        // device manufacturer and platform
        detailsMap.put("PlatformAndManufacturer", String.format("%s|%s", platform, manufacturer));

        // platform and OS version
        detailsMap.put("PlatformAndRelease", String.format("%s|%s", platform, os));

        // User Agent manufacturer, model and OS version
        detailsMap.put("UserAgentManuData", String.format("%s %s/%s", manufacturer, model, os));

        // The caller owns the returned map; changes to it do not reach infoMap.
        return detailsMap;
    }

    /**
     * Get device information items based on the group number
     *
     * group 0 = Basic device detail items
     * group 1 = Board related items
     * group 2 = Extra information items
     * group 3 = CPU related items
     * group 4 = Display related items
     * group 5 = General hardware items
     * group 6 = Hardware sensor items
     *
     * @param group Group to receive information from
     * @return HashMap of items included in the group
     */
    public HashMap<String, String> getGroupInfo(int group) {
        // The key arrays are rebuilt on every call; the chosen one is copied with its current
        // infoMap values into a new map, so keys not yet set, such as GL keys before
        // initializeGPUInfo, appear with null values.
        final String keys_board[] = new String[] {
                DEVICE_BOARD,
                DEVICE_DEVICE,
                DEVICE_PLATFORM,
                DEVICE_HARDWARE,
                DEVICE_ID,
                DEVICE_DISPLAY };
        final String keys_basic[] = new String[] {
                DEVICE_MANUFACTURER,
                DEVICE_MODEL,
                DEVICE_BRAND,
                DEVICE_PRODUCT,
                DEVICE_VERSION,
                DEVICE_RELEASE,
                DEVICE_MEMORY_TOTAL,
                DEVICE_VIDEO_AVC };
        final String keys_extra[] = new String[] {
                DEVICE_INFO_CHIPSET,
                DEVICE_INFO_CPU,
                DEVICE_INFO_GPU,
                DEVICE_INFO_DISPLAY,
                DEVICE_CHIP };
        final String keys_cpu[] = new String[] {
                DEVICE_CPU_ABI_1,
                DEVICE_CPU_COUNT,
                DEVICE_CPU_SPEED,
                DEVICE_CPU_PART };
        final String keys_display[] = new String[] {
                DEVICE_DISPLAY_WIDTH,
                DEVICE_DISPLAY_HEIGHT,
                DEVICE_DISPLAY_RESOLUTION,
                DEVICE_DISPLAY_SIZE,
                DEVICE_DISPLAY_DENSITY };
        final String keys_mod[] = new String[] {
                DEVICE_MOD,
                DEVICE_MOD_DEVICE,
                DEVICE_MOD_SHORT_VERSION,
                DEVICE_MOD_VERSION,
                DEVICE_MOD_MOD_VERSION,
                DEVICE_MOD_DISPLAY_VERSION,
                DEVICE_MOD_RELEASE_TYPE,
                DEVICE_MOD_DEVELOPER_ID,
                DEVICE_MOD_PACKAGE };
        final String keys_hw[] = new String[] {
                HW_BT,
                HW_BT_LE,
                HW_CAMERA_BACK,
                HW_CAMERA_FRONT,
                HW_LOCATION,
                HW_LOCATION_GPS,
                HW_LOCATION_NETWORK,
                HW_NFC,
                HW_NFC_HCE };
        final String keys_hw_sensors[] = new String[] {
                HW_SENSOR_ACCELEROMETER,
                HW_SENSOR_BAROMETER,
                HW_SENSOR_COMPASS,
                HW_SENSOR_GYROSCOPE,
                HW_SENSOR_LIGHT,
                HW_SENSOR_PROXIMITY,
                HW_SENSOR_RELATIVE_HUMIDITY,
                HW_SENSOR_AMBIENT_TEMPERATURE };
        final String keys_health[] = new String[] {
                HW_SENSOR_STEP_COUNTER,
                HW_SENSOR_STEP_DETECTOR,
                HW_SENSOR_HEART_RATE,
                HW_SENSOR_HEART_RATE_ECG };
        final String keys_hw_features[] = new String[] {
                HW_FEATURE_TELEPHONY,
                HW_FEATURE_USB_HOST,
                HW_FEATURE_USB_ACCESSORY,
                HW_FEATURE_TOUCHSCREEN,
                HW_FEATURE_WIFI,
                HW_FEATURE_WIFI_DIRECT};
        final String keys_gpu[] = new String[] {
                OPENGL_VENDOR,
                OPENGL_RENDERER,
                OPENGL_VERSION,
                DEVICE_GPU_UNIQUE_ID };
        // Extension names double as infoMap keys; initializeGPUInfo writes "true" or "false" under
        // each of them.
        final String keys_gpu_drama_ext[] = new String[] {
                "GL_EXT_blend_minmax",
                "GL_EXT_texture_rg",
                "GL_OES_vertex_array_object",
                "GL_OES_element_index_uint" };
        // Only a subset of the extensions initializeGPUInfo records; "EGL_ANDROID_recordable" is
        // set from the EGL extension string, not the GLES one.
        final String keys_gpu_ext[] = new String[] {
                "GL_ANDROID_extension_pack_es31a",
                "GL_AMD_compressed_ATC_texture",
                "GL_IMG_texture_compression_pvrtc",
                "GL_IMG_texture_compression_pvrtc2",
                "GL_OES_texture_compression_astc",
                "GL_KHR_texture_compression_astc_hdr",
                "GL_KHR_texture_compression_astc_ldr",
                "EGL_ANDROID_recordable" };

        String[] listToTransform;

        // Unknown group numbers are not rejected; they silently return the basic group.
        switch(group) {
            case DeviceInfo.GROUP_BASIC:
                listToTransform = keys_basic;
                break;
            case DeviceInfo.GROUP_BOARD:
                listToTransform = keys_board;
                break;
            case DeviceInfo.GROUP_EXTRA:
                listToTransform = keys_extra;
                break;
            case DeviceInfo.GROUP_CPU:
                listToTransform = keys_cpu;
                break;
            case DeviceInfo.GROUP_DISPLAY:
                listToTransform = keys_display;
                break;
            case DeviceInfo.GROUP_HW:
                listToTransform = keys_hw;
                break;
            case DeviceInfo.GROUP_HW_SENSORS:
                listToTransform = keys_hw_sensors;
                break;
            case DeviceInfo.GROUP_HW_HEALTH:
                listToTransform = keys_health;
                break;
            case DeviceInfo.GROUP_HW_FEATURES:
                listToTransform = keys_hw_features;
                break;
            case DeviceInfo.GROUP_GPU:
                listToTransform = keys_gpu;
                break;
            case DeviceInfo.GROUP_MOD:
                listToTransform = keys_mod;
                break;
            case DeviceInfo.GROUP_GPU_EXTENSIONS:
                listToTransform = keys_gpu_ext;
                break;
            case DeviceInfo.GROUP_GPU_DRAMA_EXT:
                listToTransform = keys_gpu_drama_ext;
                break;
            default:
                listToTransform = keys_basic;
                break;
        }
        // Double-brace initialisation creates an anonymous HashMap subclass that reads
        // listToTransform and this instance's infoMap while it is being built.
        HashMap<String, String> index_final = new HashMap<String, String>() {{
            for (String key : listToTransform) {
                put(key, infoMap.get(key));
            }
        }};
        return index_final;
    }

    /**
    * Check whether the device CPU ABI is x86.
    *
    * @return boolean - true if either CPU ABI contains "x86"
    */
    public boolean isPlatformX86() {
        // Both ABI entries are always put by the constructor, as empty strings when the properties
        // are missing.
        String CPU_UNIQUE_ID = infoMap.get(DEVICE_CPU_ABI_1);
        String CPU_UNIQUE_ID2 = infoMap.get(DEVICE_CPU_ABI_2);

        // A substring test, so "x86_64" also counts as x86, while an empty ABI2 string never
        // matches.
        boolean isX86 = CPU_UNIQUE_ID.contains("x86") || CPU_UNIQUE_ID2.contains("x86");

        String.format("isPlatformX86 = %s (CPU_ABI = %s CPU_ABI2 = %s)",
                      isX86 ? "true" : "false",
                      CPU_UNIQUE_ID,
                      CPU_UNIQUE_ID2);

        return isX86;
    }

    private void printInfo() {
    }

    /**
     * True once any instance in the process has finished initializeGPUInfo, not only this one.
     */
    public static boolean gpuInfoAvailable() {
        return mQueryGL;
    }

    /**
     * @return Total memory in kB as reported by /proc/meminfo
     */
    public static long getTotalMemory() {
        // Scans every line and keeps the last one containing "MemTotal"; "MemTotal:  1882000 kB"
        // splits on ':' into "  1882000 kB", is trimmed, then split on the space to parse 1882000.
        // An IOException leaves the result at 0.
        long result = 0;

        FileReader fileReader = null;
        BufferedReader reader = null;
        String load;

        try {
            // Get memory info
            fileReader = new FileReader("/proc/meminfo");
            reader = new BufferedReader(fileReader, 8192);
            String item, value;
            String memTotal = "";

            while((load = reader.readLine()) != null) {
                if (load.contains("MemTotal")) {
                    String[] tokens = load.split(":");
                    item = tokens[0];
                    value= tokens[1];
                    memTotal = value.trim();
                }
            }

            String[] numberValue = memTotal.split(" ");
            memTotal = numberValue[0];
            result = Long.parseLong(memTotal.trim());

        } catch (IOException ignored) {
        } finally {
            // Both readers are closed in finally, so the file is released whether the scan
            // succeeds or fails.
            IOUtils.closeQuietly(reader);
            IOUtils.closeQuietly(fileReader);
        }

        return result;
    }

    /**
     * Get the CPU speed. Reads the file "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq",
     * reads the first line and returns as integer
     *
     * @return CPU speed
     */
    public static int getCPUSpeed() {
        // Reads only cpu0's maximum frequency; the constructor treats the number as kHz and turns
        // it into MHz. An IOException gives 0.
        int result = 0;
        RandomAccessFile RAF = null;
        try {
            RAF = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq", "r");
            String speedString = RAF.readLine();
            result = Integer.parseInt(speedString);
        } catch (IOException ignored) {
        } finally {
            IOUtils.closeQuietly(RAF);
        }
        return result;
    }

    /**
     * Convert CPU implementer id to a string
     *
     * @param implementer Implementer ID as a string, example 0x51
     * @return Implementer string, example "QUALCOMM"
     */
    public static String getCPUImplementerAsString(String implementer) {

        // Exact, case-sensitive match: "0x4D" only matches upper case and "0x4e" only lower case,
        // and an ID with no match comes back unchanged.
        String result = implementer;

        if(implementer.equals("0x41")) {
            result = "ARM";
        }
        else if(implementer.equals("0x44")) {
            result = "Digital Equipment Corporation";
        }
        else if(implementer.equals("0x4D")) {
            result = "Motorola/Freescale";
        }
        else if(implementer.equals("0x4e")) {
            result = "NVIDIA";
        }
        else if(implementer.equals("0x51")) {
            result = "QUALCOMM";
        }
        else if(implementer.equals("0x56")) {
            result = "Marvell";
        }
        else if(implementer.equals("0x69")) {
            result = "Intel";
        }

        return result;
    }

    /**
     * Convert CPU part id to a string
     *
     * @param part Part ID as a string, example 0xc07
     * @return Part string, example "Cortex-A7"
     */
    public static String getCPUPartAsString(String part) {

        // Same exact-match scheme as the implementer lookup; the constructor passes mCpuPart, so
        // an empty string from a cpuinfo file without a "CPU part" line passes through as empty.
        String result = part;

        if(part.equals("0x920")) {
            result = "ARM920";
        }
        else if(part.equals("0x926")) {
            result = "ARM926";
        }
        else if(part.equals("0xa26")) {
            result = "ARM1026";
        }
        else if(part.equals("0xb02")) {
            result = "ARM11MPCore";
        }
        else if(part.equals("0xb36")) {
            result = "ARM1136";
        }
        else if(part.equals("0xb56")) {
            result = "ARM1156";
        }
        else if(part.equals("0xb76")) {
            result = "ARM1176";
        }
        else if(part.equals("0xc05")) {
            result = "Cortex-A5";
        }
        else if(part.equals("0xc07")) {
            result = "Cortex-A7";
        }
        else if(part.equals("0xc08")) {
            result = "Cortex-A8";
        }
        else if(part.equals("0xc09")) {
            result = "Cortex-A9";
        }
        else if(part.equals("0xc0f")) {
            result = "Cortex-A15";
        }
        else if(part.equals("0xd03")) {
            result = "Cortex-A53";
        }
        else if(part.equals("0xd07")) {
            result = "Cortex-A57";
        }
        else if(part.equals("0xc14")) {
            result = "Cortex-R4";
        }
        else if(part.equals("0xc15")) {
            result = "Cortex-R5";
        }
        else if(part.equals("0xc20")) {
            result = "Cortex-M0";
        }
        else if(part.equals("0xc21")) {
            result = "Cortex-M1";
        }
        else if(part.equals("0xc23")) {
            result = "Cortex-M3";
        }
        else if(part.equals("0xc24")) {
            result = "Cortex-M4";
        }
        else if(part.equals("0x00f")) {
            result = "Snapdragon S1 (Scorpion)";
        }
        else if(part.equals("0x02d")) {
            result = "Snapdragon S3 (Scorpion)";
        }
        else if(part.equals("0x04d")) {
            result = "Snapdragon S4 Plus (Krait)";
        }
        else if(part.equals("0x06f")) {
            result = "Snapdragon S4 Pro (Krait)";
        }
        else if(part.equals("0x000")) {
            result = "NVIDIA";
        }

        return result;
    }

    /**
     * Read /proc/cpuinfo and store the "CPU part" value
     */
    public static void getCPUFeatures() {
        // Only lines that split into exactly two pieces on ':' are looked at, and if "CPU part"
        // appears more than once the last value wins; an IOException leaves mCpuPart unchanged.
        RandomAccessFile RAF = null;
        try {
            RAF = new RandomAccessFile("/proc/cpuinfo", "r");
            String cpuLine = null;
            while((cpuLine = RAF.readLine()) != null) {
                String[] tokens = cpuLine.split(":");
                if(tokens.length == 2) {
                    String item = tokens[0].trim();
                    String value = tokens[1].trim();
                    if(item.equals("CPU part")) {
                        mCpuPart = value;
                    }
                }
            }
        } catch (IOException ignored) {
        } finally {
            IOUtils.closeQuietly(RAF);
        }
    }

    /**
     * Get the current network country
     * @return string of the network country
     */
    public String getNetworkCountry() {
        // Null or empty answers become "Unknown"; these three network getters ask TelephonyManager
        // on every call and store nothing in infoMap.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String networkCountry = telephonyManager.getNetworkCountryIso();
        if (networkCountry != null && !networkCountry.isEmpty()) {
            return networkCountry;
        } else {
            return "Unknown";
        }
    }

    /**
     * Get the current network operator
     * @return string of the network operator
     */
    public String getNetworkOperator() {
        // Same rule as getNetworkCountry: null or empty becomes "Unknown".
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = telephonyManager.getNetworkOperator();
        if (networkOperator != null && !networkOperator.isEmpty()) {
            return networkOperator;
        } else {
            return "Unknown";
        }
    }

    /**
     * Get the current network operator name
     * @return string of the network operator name
     */
    public String getNetworkOperatorName() {
        // Same rule as getNetworkCountry: null or empty becomes "Unknown".
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperatorName = telephonyManager.getNetworkOperatorName();
        if (networkOperatorName != null && !networkOperatorName.isEmpty()) {
            return networkOperatorName;
        } else {
            return "Unknown";
        }
    }

    /**
     * Query the AVC encoding capability from the device
     */
    private static void queryAVCCodec() {
        // Walks every codec through the index-based MediaCodecList API and keeps only encoders
        // whose type contains both "video" and "avc"; maxLevel stays 0 when no such encoder
        // exists.
        int maxLevel = 0;

        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; ++i) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (codecInfo.isEncoder()) {
                String[] types = codecInfo.getSupportedTypes();
                for (String type : types) {
                    if (!type.contains("video")) {
                        continue;
                    }
                    // Only query AVC
                    if (type.contains("avc")) {
                        MediaCodecInfo.CodecCapabilities codecCapabilities = codecInfo.getCapabilitiesForType(type);
                        MediaCodecInfo.CodecProfileLevel[] profileLevels = codecCapabilities.profileLevels;
                        for (MediaCodecInfo.CodecProfileLevel profileLevel : profileLevels) {
                            // Find the maximum level
                            if (profileLevel.level > maxLevel) {
                                maxLevel = profileLevel.level;
                            }
                        }
                    }
                }
            }
        }

        mVideoAVCLevel = maxLevel;

        // Lets assume 480P to begin with
        mVideoMaxQuality = EncoderQuality.QUALITY_480P;
        // Levels above the highest named case are taken as 1440p, and the default branch keeps
        // that choice. Levels below the first case, including 0, stay at 480p.
        if(mVideoAVCLevel > 0x10000) {
            mVideoMaxQuality = EncoderQuality.QUALITY_1440P;
        }

        // Convert level to string
        switch (mVideoAVCLevel) {
            case 0x00000100:
                mVideoMaxQuality = EncoderQuality.QUALITY_480P;
                mVideoAVCLevelString = "AVCLevel3";
                break;
            case 0x00000200:
                mVideoMaxQuality = EncoderQuality.QUALITY_480P;
                mVideoAVCLevelString = "AVCLevel31";
                break;
            case 0x00000400:
                mVideoMaxQuality = EncoderQuality.QUALITY_720P;
                mVideoAVCLevelString = "AVCLevel32";
                break;
            case 0x00000800:
                mVideoMaxQuality = EncoderQuality.QUALITY_720P;
                mVideoAVCLevelString = "AVCLevel4";
                break;
            case 0x00001000:
                mVideoMaxQuality = EncoderQuality.QUALITY_720P;
                mVideoAVCLevelString = "AVCLevel41";
                break;
            case 0x00002000:
                mVideoMaxQuality = EncoderQuality.QUALITY_1080P;
                mVideoAVCLevelString = "AVCLevel42";
                break;
            case 0x00004000:
                mVideoMaxQuality = EncoderQuality.QUALITY_1080P;
                mVideoAVCLevelString = "AVCLevel5";
                break;
            case 0x00008000:
                mVideoMaxQuality = EncoderQuality.QUALITY_1440P;
                mVideoAVCLevelString = "AVCLevel51";
                break;
            case 0x00010000:
                mVideoMaxQuality = EncoderQuality.QUALITY_1440P;
                mVideoAVCLevelString = "AVCLevel52";
                break;

            // Falling down to default if not found
            default:
                // %x prints lower-case hex without a prefix: 0 gives "AVCLevel[0]" and 0x20000
                // gives "AVCLevel[20000]".
                mVideoAVCLevelString = String.format("AVCLevel[%x]", mVideoAVCLevel);
                break;
        }
    }

    /*
     * Reads a system property through reflection on the hidden class
     * android.os.SystemProperties, returning the default on failure
     */
    private static String getSystemProperty(String propName, String propDefault) {
        String result;
        try {
            ClassLoader cl = ClassLoader.getSystemClassLoader();
            Class clazz = cl.loadClass("android.os.SystemProperties");
            Method method = clazz.getMethod("get", new Class[] { String.class, String.class } );
            // The Class object is passed as the receiver because invoke ignores it for a static
            // method; any failure, such as the class or method not being found, falls through to
            // propDefault.
            result = (String)method.invoke(clazz, new Object[] { propName, propDefault });
        } catch (Exception e) {
            result = propDefault;
        }
        return result;
    }


    /**
     * Constructor. Constructs a hashmap with the DeviceInfo array
     * @param context to use for accessing system services and the package manager
     * @param preferences settings storage for the GPU unique ID
     */
    public DeviceInfo(Context context, SettingsStore preferences) {
        // Everything is gathered on the calling thread, including file reads and the full encoder
        // list, and the order matters: the ROM short version must exist before the release is
        // built, and display and platform values must exist before the unique ID.
        this.context = context;
        this.preferences = preferences;
        this.infoMap = new HashMap<>();

        // Custom ROM (mod) information, if available
        String mod_device = getSystemProperty("ro.cm.device", "");
        infoMap.put(DEVICE_MOD_DEVICE, mod_device);

        String mod_version = getSystemProperty("ro.cm.version", "");
        infoMap.put(DEVICE_MOD_VERSION, mod_version);

        String mod_mod_version = getSystemProperty("ro.modversion", "");
        infoMap.put(DEVICE_MOD_MOD_VERSION, mod_mod_version);

        String mod_display_version = getSystemProperty("ro.cm.display.version", "");
        infoMap.put(DEVICE_MOD_DISPLAY_VERSION, mod_display_version);

        String mod_release_type = getSystemProperty("ro.cm.releasetype", "");
        infoMap.put(DEVICE_MOD_RELEASE_TYPE, mod_release_type);

        String mod_developer_id = getSystemProperty("ro.rommanager.developerid", "");
        infoMap.put(DEVICE_MOD_DEVELOPER_ID, mod_developer_id);

        // Fetched once and reused for the ROM feature check here and all the hardware flags
        // further down.
        PackageManager pm = context.getPackageManager();     // Pre-fetch package manager
        boolean cm_package = pm.hasSystemFeature("com.cyanogenmod.android");
        infoMap.put(DEVICE_MOD_PACKAGE, cm_package ? "true" : "false");

        // A ROM is assumed if any of the six properties is non-empty or the feature flag is
        // declared, which is what can give a "?" short version below.
        boolean mod = !mod_device.isEmpty() || !mod_version.isEmpty() || !mod_mod_version.isEmpty() || !mod_display_version.isEmpty() ||
                !mod_release_type.isEmpty() || !mod_developer_id.isEmpty() || cm_package;
        infoMap.put(DEVICE_MOD, mod ? "true" : "false");

        // Prefers ro.cm.version and falls back to ro.modversion; "14.1-UNOFFICIAL-device" gives
        // "14.1", while a version with no '-' leaves the short version empty rather than using the
        // whole string.
        String cm_version = mod_version.isEmpty() ? mod_mod_version : mod_version;
        String cm_short_version = "";
        if (!cm_version.isEmpty()) {
            if(cm_version.contains("-") ) {
                cm_short_version = cm_version.split("-")[0];
            }
        } else {
            // If version is still empty add question mark
            // (something is so Cyanogen mod is suspected)
            cm_short_version = mod ? "?" : "";
        }

        String.format("CyanogenMod version = %s", cm_short_version);

        // Empty when no ROM is detected, which keeps the release string below free of a bracketed
        // suffix.
        infoMap.put(DEVICE_MOD_SHORT_VERSION, cm_short_version);

        // special handling for handling Mediatek chipsets
        String platform = getSystemProperty("ro.mediatek.platform", "");
        // The chosen platform feeds both unique IDs and the 480p cap list in
        // getVideoMaxVideoQuality, so changing this fallback changes those IDs.
        infoMap.put(DEVICE_PLATFORM, platform.equals("") ? getSystemProperty("ro.board.platform", "") : platform);

        // CHIPSET / CHIPNAME
        platform = getSystemProperty("ro.chipname", "");
        // The variable platform is reused as scratch for each unrelated value from here on; only
        // the put calls decide which key gets it.
        infoMap.put(DEVICE_CHIP, platform);

        // CHIPSET / CHIPNAME
        platform = getSystemProperty("ro.device.chipset", "");
        infoMap.put(DEVICE_INFO_CHIPSET, platform);

        // CPU / CHIPNAME
        platform = getSystemProperty("ro.device.cpu", "");
        infoMap.put(DEVICE_INFO_CPU, platform);

        // GPU / CHIPNAME
        platform = getSystemProperty("ro.device.gpu", "");
        infoMap.put(DEVICE_INFO_GPU, platform);

        // DISPLAY / CHIPNAME
        platform = getSystemProperty("ro.device.screen_res", "");
        infoMap.put(DEVICE_INFO_DISPLAY, platform);

        // Manufacturer
        platform = android.os.Build.MANUFACTURER;
        infoMap.put(DEVICE_MANUFACTURER, platform);

        // Brand
        platform = android.os.Build.BRAND;
        infoMap.put(DEVICE_BRAND, platform);

        // Model
        platform = android.os.Build.MODEL;
        infoMap.put(DEVICE_MODEL, platform);

        // Board
        platform = android.os.Build.BOARD;
        infoMap.put(DEVICE_BOARD, platform);

        // Product
        platform = android.os.Build.PRODUCT;
        infoMap.put(DEVICE_PRODUCT, platform);

        // Device
        platform = android.os.Build.DEVICE;
        infoMap.put(DEVICE_DEVICE, platform);

        // Get CPU_ABI and CPU_ABI2
        String CPU_single = getSystemProperty("ro.product.cpu.abi", "");
        String CPU_additional = getSystemProperty("ro.product.cpu.abi2", "");
        // Stored as empty strings when missing, never null, which isPlatformX86 relies on when it
        // calls contains on both.
        infoMap.put(DEVICE_CPU_ABI_1, CPU_single);
        infoMap.put(DEVICE_CPU_ABI_2, CPU_additional);

        // Hardware
        platform = android.os.Build.HARDWARE;
        infoMap.put(DEVICE_HARDWARE, platform);

        // ID
        platform = android.os.Build.ID;
        infoMap.put(DEVICE_ID, platform);

        // Display
        platform = android.os.Build.DISPLAY;
        infoMap.put(DEVICE_DISPLAY, platform);

        // Version
        platform = Integer.toString(android.os.Build.VERSION.SDK_INT);
        // SDK level as a decimal string, e.g. "25", unlike DEVICE_RELEASE, which holds the
        // user-visible version text.
        infoMap.put(DEVICE_VERSION, platform);

        // Release
        String os = android.os.Build.VERSION.RELEASE;
        if (!cm_short_version.isEmpty()) {
            // E.g. "7.1.2" becomes "7.1.2 [14.1]", or "7.1.2 [?]" when a ROM is suspected but no
            // version was found.
            os += " [" + cm_short_version + "]";
        }
        infoMap.put(DEVICE_RELEASE, os);

        // Screen resolution
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Used twice: once for the pixel size here and again for the density further down.
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics;

        int width = 0;
        int height = 0;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) // 17
        {
            metrics = new DisplayMetrics();
            // getRealMetrics reports the full panel including system bars; releases before 17 fall
            // back to the deprecated getters, which may report a smaller area.
            display.getRealMetrics(metrics);
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        }
        else
        {
            width = display.getWidth();  // deprecated
            height = display.getHeight();  // deprecated
        }

        // Present the resolution always so that largest dimension comes first
        if(width < height) {
            // Swapping so that width >= height turns a portrait 1080x1920 into 1920x1080, so the
            // resolution and the unique ID do not depend on rotation.
            int temp = width;
            width = height;
            height = temp;
        }

        infoMap.put(DEVICE_DISPLAY_WIDTH, Integer.toString(width));
        infoMap.put(DEVICE_DISPLAY_HEIGHT, Integer.toString(height));
        // Locale.US keeps the digits and separator fixed regardless of the user's locale, since
        // this string becomes part of both unique IDs.
        infoMap.put(DEVICE_DISPLAY_RESOLUTION, String.format(Locale.US, "%dx%d", width, height));

        // Display size
        int screenLayout = context.getResources().getConfiguration().screenLayout;
        // Masking keeps only the size bits of screenLayout, and the default branch labels any
        // masked value not named in the cases as "HUGE".
        screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;
        platform = "UNDEFINED";
        switch (screenLayout) {

            case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
                platform = "UNDEFINED";
                break;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                platform = "SMALL";
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                platform = "NORMAL";
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                platform = "LARGE";
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                platform = "XLARGE";
                break;
            default:
                platform = "HUGE";
                break;
        }

        // Display density
        DisplayMetrics dm = new DisplayMetrics();
        // Density comes from getMetrics rather than getRealMetrics; only densityDpi is used, which
        // is the same for both.
        wm.getDefaultDisplay().getMetrics(dm);
        int displayDensity = dm.densityDpi;

        infoMap.put(DEVICE_DISPLAY_SIZE, platform);
        infoMap.put(DEVICE_DISPLAY_DENSITY, Integer.toString(displayDensity));

        // Memory info in kB
        long memoryTotal = getTotalMemory();

        // Report memory as Mbytes
        memoryTotal = (memoryTotal / 1024);

        // Round out the memory (Some platforms report 999 Mbytes for 1GB)
        if(memoryTotal < 512) {
            // Rounds up to a 128 MB step below 512 MB and to a 256 MB step above it: 1882000 kB
            // gives 1837 MB, then (1837+255)/256*256 = 2048; 300 MB gives 384; a failed read stays
            // 0.
            memoryTotal = ((memoryTotal + 127) / 128) * 128;
        }
        else {
            memoryTotal = ((memoryTotal + 255) / 256) * 256;
        }

        infoMap.put(DEVICE_MEMORY_TOTAL, String.format(Locale.US, "%d", memoryTotal));

        // Logical number of CPUs
        infoMap.put(DEVICE_CPU_COUNT, Integer.toString(Runtime.getRuntime().availableProcessors()));

        // Read features using RandomAccessFile from /proc/cpuinfo
        getCPUFeatures();

        // CPU speed in Mhz (rounded)
        int speed = getCPUSpeed() / 1000;
        // Integer division floors to a multiple of 100 MHz: 2457600 kHz becomes 2457 and then
        // 2400; a failed read gives 0.
        speed = speed / 100 * 100;
        infoMap.put(DEVICE_CPU_SPEED, String.format(Locale.US, "%d", speed));

        // Convert part number to string
        infoMap.put(DEVICE_CPU_PART, getCPUPartAsString(mCpuPart));

        // Query video encoder features
        queryAVCCodec();

        // Must come after queryAVCCodec, which sets the static string read here.
        infoMap.put(DEVICE_VIDEO_AVC, mVideoAVCLevelString);
        // Each flag is stored as "true" or "false" text, so analytics parameters and getGroupInfo
        // results stay strings.
        infoMap.put(HW_BT, pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH) ? "true" : "false");
        infoMap.put(HW_BT_LE, pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) ? "true" : "false");
        infoMap.put(HW_CAMERA_BACK, pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) ? "true" : "false");
        infoMap.put(HW_CAMERA_FRONT, pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT) ? "true" : "false");
        infoMap.put(HW_LOCATION, pm.hasSystemFeature(PackageManager.FEATURE_LOCATION) ? "true" : "false");
        infoMap.put(HW_LOCATION_GPS, pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS) ? "true" : "false");
        infoMap.put(HW_LOCATION_NETWORK, pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK) ? "true" : "false");
        infoMap.put(HW_NFC, pm.hasSystemFeature(PackageManager.FEATURE_NFC) ? "true" : "false");
        infoMap.put(HW_NFC_HCE, pm.hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION) ? "true" : "false");
        infoMap.put(HW_SENSOR_ACCELEROMETER, pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER) ? "true" : "false");
        infoMap.put(HW_SENSOR_BAROMETER, pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER) ? "true" : "false");
        infoMap.put(HW_SENSOR_COMPASS, pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS) ? "true" : "false");
        infoMap.put(HW_SENSOR_GYROSCOPE, pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE) ? "true" : "false");
        infoMap.put(HW_SENSOR_LIGHT, pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_LIGHT) ? "true" : "false");
        infoMap.put(HW_SENSOR_PROXIMITY, pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_PROXIMITY) ? "true" : "false");
        infoMap.put(HW_SENSOR_STEP_COUNTER, pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER) ? "true" : "false");
        infoMap.put(HW_SENSOR_STEP_DETECTOR, pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_DETECTOR) ? "true" : "false");
        infoMap.put(HW_SENSOR_HEART_RATE, pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_HEART_RATE) ? "true" : "false");
        infoMap.put(HW_SENSOR_HEART_RATE_ECG, pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_HEART_RATE_ECG) ? "true" : "false");
        infoMap.put(HW_SENSOR_RELATIVE_HUMIDITY, pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_RELATIVE_HUMIDITY) ? "true" : "false");
        infoMap.put(HW_SENSOR_AMBIENT_TEMPERATURE, pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_AMBIENT_TEMPERATURE) ? "true" : "false");
        infoMap.put(HW_FEATURE_TELEPHONY, pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY) ? "true" : "false");
        infoMap.put(HW_FEATURE_USB_HOST, pm.hasSystemFeature(PackageManager.FEATURE_USB_HOST) ? "true" : "false");
        infoMap.put(HW_FEATURE_USB_ACCESSORY, pm.hasSystemFeature(PackageManager.FEATURE_USB_ACCESSORY) ? "true" : "false");
        infoMap.put(HW_FEATURE_TOUCHSCREEN, pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN) ? "true" : "false");
        infoMap.put(HW_FEATURE_WIFI, pm.hasSystemFeature(PackageManager.FEATURE_WIFI) ? "true" : "false");
        infoMap.put(HW_FEATURE_WIFI_DIRECT, pm.hasSystemFeature(PackageManager.FEATURE_WIFI_DIRECT) ? "true" : "false");

        // Create unique ID that is NOT dependent on Android version/serial etc.
        String uniqueID = String.format("%s|%s|%s|%s|",
                                                        infoMap.get(DEVICE_MANUFACTURER),
                                                        infoMap.get(DEVICE_MODEL),
                                                        infoMap.get(DEVICE_PLATFORM),
                                                        infoMap.get(DEVICE_DISPLAY_RESOLUTION));

        // Trailing '|' is part of the stored value, so comparisons against saved IDs must keep it.
        infoMap.put(DEVICE_UNIQUE_ID, uniqueID);

        // logAnalytics sends the basic groups on the first construction in the process; the GPU
        // groups wait until gpuInfoAvailable turns true.
        printInfo();
        logAnalytics();
    }

    /**
     * Query GPU features
     */
    public void initializeGPUInfo() {

        // Runs at most once per process because mQueryGL is static, and it needs a current EGL
        // context on the calling thread, since it reads the current display and calls GLES20
        // directly.
        if(!mQueryGL) {
            EGLDisplay eglDisplay = EGL14.eglGetCurrentDisplay();
            String exts = EGL14.eglQueryString(eglDisplay, EGL14.EGL_EXTENSIONS);
            // A substring test on the raw EGL extension string, unlike the GLES extensions below,
            // which are matched as whole names.
            boolean EGL_recordable = exts.contains("EGL_ANDROID_recordable");
            infoMap.put("EGL_ANDROID_recordable", EGL_recordable ? "true" : "false");

            String vendor = GLES20.glGetString(GLES20.GL_VENDOR);
            String renderer = GLES20.glGetString(GLES20.GL_RENDERER);
            String openGlVer = GLES20.glGetString(GLES20.GL_VERSION);
            String glExtensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);
            // Splitting on runs of whitespace and testing list membership means only whole names
            // match, so a name that is a prefix of another does not count.
            List<String> extensionArray = Arrays.asList(glExtensions.split("\\s+"));

            // A wider list than the groups in getGroupInfo; only the group subsets are sent to
            // analytics, while the full set is readable through getInfo.
            String[] listToTransform = new String[] {
                "GL_ANDROID_extension_pack_es31a",
                "GL_OES_compressed_ETC1_RGB8_texture",
                "GL_EXT_compressed_ETC1_RGB8_sub_texture",
                "GL_AMD_compressed_3DC_texture",
                "GL_AMD_compressed_ATC_texture",
                "GL_IMG_texture_compression_pvrtc",
                "GL_IMG_texture_compression_pvrtc2",
                "GL_EXT_texture_compression_dxt1",
                "GL_ANGLE_texture_compression_dxt3",
                "GL_ANGLE_texture_compression_dxt5",
                "GL_OES_texture_compression_astc",
                "GL_KHR_texture_compression_astc_hdr",
                "GL_KHR_texture_compression_astc_ldr",
                "GL_NV_texture_compression_s3tc",
                "GL_NV_texture_compression_s3tc_update",
                "GL_NV_texture_compression_latc",
                "GL_EXT_texture_compression_s3tc",
                "GL_EXT_blend_minmax",
                "GL_EXT_texture_rg",
                "GL_OES_vertex_array_object",
                "GL_OES_element_index_uint" };
            for(String item : listToTransform) {
                infoMap.put(item, (extensionArray.contains(item)) ? "true" : "false");
            }

            // The raw driver strings are stored as returned, so a GLES call that gives null leaves
            // a null value here and "null" in the ID below.
            infoMap.put(OPENGL_VENDOR, vendor);
            infoMap.put(OPENGL_RENDERER, renderer);
            infoMap.put(OPENGL_VERSION, openGlVer);

            // Unique ID containing all main GPU driver info
            String uniqueIDGPU = String.format("%s|%s|%s|%s|%s|%s|",
                                                            infoMap.get(DEVICE_MANUFACTURER),
                                                            infoMap.get(DEVICE_MODEL),
                                                            infoMap.get(DEVICE_PLATFORM),
                                                            infoMap.get(DEVICE_DISPLAY_RESOLUTION),
                                                            infoMap.get(OPENGL_VENDOR),
                                                            infoMap.get(OPENGL_RENDERER));

            // Saved under "DRAMA_RENDERING_DEVICE" so that getDeviceGPUUniqueID can answer in a
            // later run before GL has been queried.
            infoMap.put(DEVICE_GPU_UNIQUE_ID, uniqueIDGPU);
            preferences.prefs.edit().putString("DRAMA_RENDERING_DEVICE", uniqueIDGPU).apply();

            // Set only after every GL key is in the map, so gpuInfoAvailable never reports true
            // for a partly filled map; the following logAnalytics call then sends the GPU groups.
            mQueryGL = true;
            printInfo();
            logAnalytics();
        }
    }

    /**
     * Each group becomes one analytics event whose parameters are that group's keys and current
     * values; HashMap iteration means the events are sent in no fixed order.
     */
    public void logAnalytics() {
        if(!mDeviceInfoLogged) {

            // Map from event name to group; only these ten groups are sent in the first batch, and
            // GROUP_GPU and the two extension groups are left to the second.
            HashMap<String, Integer> check = new HashMap<String, Integer>() {{
                put("DeviceInfoMod", GROUP_MOD);
                put("DeviceInfoBasic", GROUP_BASIC);
                put("DeviceInfoBoard", GROUP_BOARD);
                put("DeviceInfoExtra", GROUP_EXTRA);
                put("DeviceInfoCPU", GROUP_CPU);
                put("DeviceInfoDisplay", GROUP_DISPLAY);
                put("DeviceInfoHardware", GROUP_HW);
                put("DeviceInfoHardwareSensors", GROUP_HW_SENSORS);
                put("DeviceInfoHardwareHealth", GROUP_HW_HEALTH);
                put("DeviceInfoHardwareFeatures", GROUP_HW_FEATURES);
            }};

            for( HashMap.Entry<String, Integer> item :check.entrySet() ) {
                HashMap<String, String> index = getGroupInfo(item.getValue());
                Analytics.logEventWithParams(item.getKey(), index);
            }

            // Set after the loop, so later constructions in the same process skip the basic groups
            // even though their values may differ.
            mDeviceInfoLogged = true;
        }

        if(!mDeviceInfoGPULogged) {
            // When GPU info is not yet available this half does nothing and its flag stays false,
            // so a later call after initializeGPUInfo still sends the GPU groups.
            if(gpuInfoAvailable()) {

                HashMap<String, Integer> check = new HashMap<String, Integer>() {{
                    put("Device Info GPU", GROUP_GPU);
                    put("Device Info GPU Extensions", GROUP_GPU_EXTENSIONS);
                    put("Device Info GPU DramaPlayer", GROUP_GPU_DRAMA_EXT);
                }};

                for( HashMap.Entry<String, Integer> item :check.entrySet() ) {
                    HashMap<String, String> index = getGroupInfo(item.getValue());
                    Analytics.logEventWithParams(item.getKey(), index);
                }

                // Blocks any further GPU events in this process.
                mDeviceInfoGPULogged = true;
            }
        }
    }
}
