package dorlavik.frame;
import algart.ASystem;
import algart.swing.AJFrame;
import com.simagis.install.ProductWebQuery;
import com.simagis.util.SimagisUtilities;
import java.io.File;
import java.io.FileFilter;
import java.util.Calendar;
import dorlavik.table.ExecListener;

public class SPanel extends AJFrame
        implements StatusListener, ExecListener, ProductWebQuery {

    /**
     * Background check of the product keys in ~/.simagis and, for trial keys,
     * of the remaining trial days.
     */
    private static class LicTest extends Thread {
        Throwable exception;
        boolean isTrial = true;
        boolean isDevMode = false;
        static int TRIAL_DAYS = 30;
        int trialDeysLeft = TRIAL_DAYS;
        File[] keys;

        public String getProductNums(String separator) {
            final StringBuffer result = new StringBuffer();
            for (int i = 0; i < keys.length; i++) {
                final String name = keys[i].getName();
                String key = name.substring(0, name.length() - 4);
                final int num =
                        SimagisUtilities.getSimagisNumber(key);

                if (i > 0) {
                    result.append(separator);
                }
                result.append(num);
            }
            return result.toString();
        }


        public void run() {
            try {
                final File userHome = new File(System.getProperty("user.home"));
                final File simagisDir = new File(userHome, ".simagis");
                if (!simagisDir.exists()) {
                    throw new RuntimeException("Product key not found.");
                }
                keys = simagisDir.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        final String name = pathname.getName();
                        if (!name.endsWith(".lic")) {
                            return false;
                        }
                        final String key = name.substring(0, name.length() - 4);
                        final int num =
                                SimagisUtilities.getSimagisNumber(key);
                        if (num > 100) {
                            isTrial = false;
                        }
                        if (num > 100 && num < 1000) {
                            isDevMode = true;
                        }
                        return num > 1 && num < 1000000;
                    }
                });
                if (keys.length < 1) {
                    throw new RuntimeException("Product key not found.");
                }
                if (!isTrial) {
                    return;
                }

                final File libDir = new File(ASystem.getLibraryPath());
                final Calendar ct = Calendar.getInstance();
                ct.setTimeInMillis(System.currentTimeMillis());
                final File[] libs = libDir.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        if (!pathname.getName().toLowerCase().endsWith(".dll")) {
                            return false;
                        }
                        final Calendar cf = Calendar.getInstance();
                        cf.setTimeInMillis(pathname.lastModified());
                        // marked libraries have minute == month + day of month in their timestamp
                        if (cf.get(Calendar.MINUTE) !=
                                cf.get(Calendar.MONTH) + cf.get(Calendar.DATE)) {
                            return false;
                        }
                        cf.add(Calendar.MONTH, 1);
                        cf.add(Calendar.DATE, TRIAL_DAYS);
                        int days = 0;
                        while (cf.after(ct) && days < TRIAL_DAYS) {
                            cf.add(Calendar.DATE, -1);
                            days++;
                        }
                        if (trialDeysLeft > days) {
                            trialDeysLeft = days;
                        }
                        return true;
                    }
                });
                if (libs.length < 1) {
                    trialDeysLeft = 0;
                }

            } catch (Throwable ex) {
                exception = ex;
            }
        }

        LicTest() {
            start();
        }
    }


}
