/*
 * Detects the host platform. processorCount is computed once when the class loads, and the two
 * detect methods map the os.name and os.arch system properties to integer codes. Each detector
 * returns one code when a SecurityException blocks reading the property, and another when the
 * value is null, empty or not recognised.
 */
package lib;

import java.io.File;

public class CpuInfo
{
    public static int processorCount = CpuInfo.countProcessors();


    private static int countProcessors() {
        String cpusetStr;
        try {
            File cpuSetFile = new File("/sys/devices/system/cpu/present");
            // The sysfs file holds either a single CPU index or a lower-upper range. "0-7" gives 8
            // and "0" gives 1. For "0-3,5", parsing "3,5" throws, so the count falls back to
            // availableProcessors.
            if (!CharScanner.isNullOrEmpty(cpusetStr = PatternFilter.readText(cpuSetFile, true, null))) {
                int hyph;
                if ((hyph = cpusetStr.lastIndexOf(45)) < 0) {
                    return MathUtil.max(1, Integer.parseInt(cpusetStr) + 1);
                }
                int lower = Integer.parseInt(cpusetStr.substring(0, hyph));
                int upper = Integer.parseInt(cpusetStr.substring(hyph + 1));
                return MathUtil.max(1, upper - lower + 1);
            }
        }
        catch (Exception exception) {
            // fall back to the runtime's count
        }
        // Reached when the file text is null or empty, or when anything in the try block throws.
        return Runtime.getRuntime().availableProcessors();
    }


    public static int detectOperatingSystem() {
        String osString;
        try {
            osString = System.getProperty("os.name");
        }
        catch (SecurityException exception) {
            return -1213;
        }
        if (!CharScanner.isNullOrEmpty(osString)) {
            // Lowercasing lets mixed-case values match the lowercase literals; "Mac OS X" becomes
            // "mac os x" and matches the prefix. Windows and Mac use prefix tests, and all other
            // names must match exactly.
            String os = CharScanner.lowerCaseOrNull(osString);
            if (os.startsWith("windows")) {
                return 4;
            }
            if (os.equals("freebsd")) {
                return 514;
            }
            if (os.equals("openbsd")) {
                return 770;
            }
            if (os.equals("netbsd")) {
                return 1026;
            }
            if (os.startsWith("mac os")) {
                return 1538;
            }
            if (os.equals("linux")) {
                // Linux is split by VM name, so a dalvik runtime gets its own code.
                if (CharScanner.equalsIgnoreCase("dalvik", System.getProperty("java.vm.name"))) {
                    return 2051;
                }
                return 3;
            }
            if (os.equals("hp-ux")) {
                return 1025;
            }
            if (os.equals("aix")) {
                return 1281;
            }
            if (os.equals("sunos")) {
                return 1537;
            }
            // sunos and solaris share one code.
            if (os.equals("solaris")) {
                return 1537;
            }
        }
        return -1229;
    }


    public static int detectArchitecture() {
        String osString;
        try {
            osString = System.getProperty("os.arch");
        }
        catch (SecurityException exception) {
            return -1213;
        }
        if (!CharScanner.isNullOrEmpty(osString)) {
            String arch = CharScanner.lowerCaseOrNull(osString);
            if ("x86".equals(arch) || "i386".equals(arch)) {
                return 2;
            }
            if ("amd64".equals(arch) || "x86_64".equals(arch)) {
                return 3;
            }
            if (arch.startsWith("arm")) {
                return 1;
            }
            if (arch.startsWith("mips")) {
                return 4;
            }
            if (arch.startsWith("ppc")) {
                return 5;
            }
            if (arch.startsWith("sparc")) {
                return 6;
            }
            if (arch.startsWith("risc")) {
                return 7;
            }
        }
        return -1229;
    }

}
