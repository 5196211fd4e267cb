/*
 * Persists small pieces of app state: whole Java objects serialized into private files, a room
 * mask, and a device performance tier. The tier is stored as an int (High 0, Mid 1, Low 2) in its
 * own preferences file and read back into the enum. hasMachineLever tells callers whether a tier
 * was ever saved. Failures are printed and swallowed rather than thrown.
 */
package cn.gartatia.video.live.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.gartatia.video.live.app.VideoApplication;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;

public class LocalStore {
    private static String logTag = LocalStore.class.getName();
    private static String leverPrefsName = "machine_lever";
    private static String videoLeverPrefsName = "machine_lever_video";
    private static String encodeQualityPrefsName = "machine_video_encode_quality_v1";

    /**
     * Writes the object with Java serialization into an app-private file and replaces any earlier
     * content. It always returns null. A non-serializable object or an I/O error only prints a
     * stack trace.
     */
    public static Object saveObjectToFile(Context context, Object object, String fileName) {
        try {

            LogUtil2.logDebug("minglianggift", "call saveObjectToFile");
            FileOutputStream fileOutputStream = context.openFileOutput(fileName,
                    Context.MODE_PRIVATE);
            ObjectOutputStream save = new ObjectOutputStream(fileOutputStream);
            save.writeObject(object);
            save.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the deserialized object, or null if the file is missing or cannot be read back into
     * a known class. Callers must cast the result and check it for null.
     */
    public static Object loadObjectFromFile(Context context, String fileName) {
        Object object = null;
        try {
            FileInputStream fileInputStream = context.openFileInput(fileName);
            ObjectInputStream load = new ObjectInputStream(fileInputStream);
            object = load.readObject();
            load.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (OptionalDataException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return object;
    }

    public static int getRoomMask(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("room_info",
                Context.MODE_PRIVATE);
        // A mask that was never saved reads as 1.
        int roomMask = prefs.getInt("room_mask", 1);
        return roomMask;
    }

    public static void setRoomMask(Context context, int mask) {
        final SharedPreferences prefs = context.getSharedPreferences("room_info",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("room_mask", mask);
        editor.commit();
    }

    /**
     * A null lever throws as soon as the switch runs. The numbers written here must match the
     * reverse mapping in getMachineLever.
     */
    public static void setMachineLever(SystemDevice.MachineLever lever) {
        int l = 0;
        switch (lever) {
            case High:
                l = 0;
                break;
            case Mid:
                l = 1;
                break;
            case Low:
                l = 2;
                break;
            default:
                break;
        }
        final SharedPreferences prefs = VideoApplication.getInstance().getSharedPreferences(
                videoLeverPrefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("video_lever_v3", l);
        editor.commit();
    }

    public static boolean hasMachineLever() {
        final SharedPreferences prefs = VideoApplication.getInstance().getSharedPreferences(
                videoLeverPrefsName, Context.MODE_PRIVATE);
        // Returns true once setMachineLever has run, so callers can tell a stored High (0) apart
        // from the default.
        return prefs.contains("video_lever_v3");
    }

    public static SystemDevice.MachineLever getMachineLever() {
        int leverState = 0;
        final SharedPreferences prefs = VideoApplication.getInstance().getSharedPreferences(
                videoLeverPrefsName, Context.MODE_PRIVATE);
        // A missing key reads as 0, and any number outside 0..2 keeps the High default, so unknown
        // state maps to High.
        leverState = prefs.getInt("video_lever_v3", 0);
        SystemDevice.MachineLever machineLever = SystemDevice.MachineLever.High;
        switch (leverState) {
            case 0:
                machineLever = SystemDevice.MachineLever.High;
                break;
            case 1:
                machineLever = SystemDevice.MachineLever.Mid;
                break;
            case 2:
                machineLever = SystemDevice.MachineLever.Low;
                break;
            default:
                break;
        }

        return machineLever;
    }

}
