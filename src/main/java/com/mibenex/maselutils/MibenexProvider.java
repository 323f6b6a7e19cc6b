/*
 * Cross-app call bridge built on a ContentProvider. On the calling side, getValue and justCall go
 * through getRaw, which encodes each argument as "className~stringified value" in the query
 * projection. It puts the method name in the last URI path segment and the background flag in the
 * selection. On the receiving side, query decodes the arguments, prepends its own Context, looks
 * up a public static method of that name on the class <package>.AppInterface, and returns the
 * stringified result as the single column name of an empty MatrixCursor. getRaw reads that column
 * name back and decodes it into the requested type; insert, delete, update and getType do nothing.
 */
package com.mibenex.maselutils;

import static com.mibenex.maselutils.MibenexUtils.destringify;
import static com.mibenex.maselutils.MibenexUtils.getProviderUri;
import static com.mibenex.maselutils.MibenexUtils.getStackTrace;
import static com.mibenex.maselutils.MibenexUtils.log;
import static com.mibenex.maselutils.MibenexUtils.logException;
import static com.mibenex.maselutils.MibenexUtils.runOnMainThread;
import static com.mibenex.maselutils.MibenexUtils.stringify;
import static com.mibenex.maselutils.MibenexUtils.toStringArray;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class MibenexProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        // Without a context there is no package name to find AppInterface in, so the call answers
        // with a null cursor, which callers treat as a failing provider.
        if (getContext() == null) {
            return null;
        }
        String methodName = uri.getLastPathSegment();
        // Any selection other than exactly "true" means a synchronous call; getRaw sends the
        // string form of its boolean.
        boolean runInBackground = selection != null && selection.equals("true");  // see getRaw()

        if (methodName == null) {
            return null;
        }
        Object[] args = null;
        Class<?>[] argTypes = null;
        try {
            // Both arrays are decoded from the same projection entries, so they line up index by
            // index. The Context is then prepended to both, making it the target's first
            // parameter.
            args = destringifyArgs(projection);
            argTypes = destringifyArgTypes(projection);
            args = ArrayUtils.insert(0, args, getContext());
            argTypes = ArrayUtils.insert(0, argTypes, Context.class);
            // A result that is not Serializable fails this cast, and like every other failure here
            // it is logged and answered with null.
            return wrapRes((Serializable) invoke(getContext(), methodName, args, argTypes, runInBackground));
        } catch (Exception e) {
            log(String.format("Bad AppInterface, %s(%s, %s): %s", methodName, Arrays.toString(args), Arrays.toString(argTypes), getStackTrace(e)));
            return null;
        }
    }

    private Object invoke(Context ctx, String methodName, Object[] args, Class<?>[] argTypes, boolean runInBackground) throws Exception {
        // Parameters are matched by exact class. For example, an Integer 5 gives argTypes
        // [Context, Integer], so a target declared with an int parameter would not be found.
        Method m = Class
                .forName(ctx.getPackageName() + ".AppInterface")
                .getMethod(methodName, argTypes);
        // In background mode the call is posted to the main thread and null is returned at once;
        // errors from the target are only logged.
        if (runInBackground) {
            runOnMainThread(() -> {
                try {
                    m.invoke(null, args);
                } catch (Exception e) {
                    log("Error invoking method in background: " + e.getMessage());
                }
            });
            return null;
        }
        else {
            return m.invoke(null, args);
        }
    }

    private static Cursor wrapRes(Serializable res) throws IOException {
        // The whole result travels as the name of the cursor's only column; no rows are added.
        String repr = stringify(res);
        return new MatrixCursor(new String[] { repr });
    }

    private static <T> T getRaw(Context ctx, String packageName, boolean runInBackground, String methodName, @Nullable Class<T> resType, Serializable... args) {
        // no usable args: send none
        if (args == null || args.length == 0 || (args[0] == null && args.length == 1) || ((args[0] instanceof Object[]) && ((Object[])args[0]).length == 0)) {
            args = null;
        }
        Uri uri = getProviderUri(getAuthority(packageName), methodName);
        Cursor cursor = null;
        try {
            // stringifyArgs runs inside this try, so an argument that cannot be encoded ends up
            // like a resolver failure: a null cursor and a logged failing provider.
            cursor = ctx.getContentResolver().query(uri, stringifyArgs(args), "" + runInBackground, null, null);
        } catch (Exception e) {
            // handled below as a failing provider
        }
        if (cursor == null) {
            log("Failing provider in " + packageName);
            return  null;
        }
        // The column name is read before the cursor is closed. With a null resType, as justCall
        // passes, nothing is decoded.
        String repr = cursor.getColumnName(0);
        cursor.close();
        if (resType == null) {
            return null;
        }
        try {
            return destringify(repr, resType);
        } catch (Exception e) {
            // A result that cannot be decoded into resType is logged with the call details and
            // returns null.
            log(String.format("%s, %s, %s, %s", packageName, methodName, resType, Arrays.toString(args)));
            logException(e);
            return null;
        }
    }

    private static String getAuthority(String packageName) {
        return packageName + ".MibenexProvider";  // must match manifest
    }

    /**
     * Fire-and-forget: the result is discarded, and with runInBackground true the target runs
     * later on the remote main thread.
     */
    public static void justCall(Context ctx, String packageName, String methodName, boolean runInBackground, Serializable... args) {
        getRaw(ctx, packageName, runInBackground, methodName, null, args);
    }

    /**
     * Always synchronous, so the remote method's return value is available to decode.
     */
    public static <T> T getValue(Context ctx, String packageName, String methodName, Class<T> resType, Serializable... args) {
        return getRaw(ctx, packageName, false, methodName, resType, args);
    }

    private static String[] stringifyArgs(Serializable[] args) {
        if (args == null) {
            return null;
        }
        ArrayList<String> reprs = new ArrayList<>();
        try {
            for (Serializable arg : args) {
                // For example, an Integer 5 becomes "java.lang.Integer~" followed by stringify(5).
                // A null element fails at getClass and is rethrown as IllegalArgumentException.
                reprs.add(arg.getClass().getName() + "~" + stringify(arg));
            }
            return toStringArray(reprs);
        }
        catch (Exception e) {
            log("Error when stringifying args: " + e.getMessage());
            throw new IllegalArgumentException(e);
        }
    }

    private static Object[] destringifyArgs(String[] args) {
        if (args == null) {
            return new Object[0];
        }
        ArrayList<Object> destringified = new ArrayList<>();
        try {
            for (String arg : args) {
                // The class name is the text before the first "~", and replaceOnce strips only
                // that prefix, so a "~" inside the value survives.
                String clazz = arg.split("~")[0];
                String repr = StringUtils.replaceOnce(arg, clazz + "~", "");
                destringified.add(destringify(repr, Class.forName(clazz)));
            }
            return destringified.toArray(new Object[0]);
        }
        catch (Exception e) {
            log("Error when destringifying args: " + e.getMessage());
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Unlike destringifyArgs, a class that cannot be loaded here yields an empty array instead of
     * an exception.
     */
    private static Class<?>[] destringifyArgTypes(String[] args) {
        if (args == null) {
            return new Class<?>[0];
        }
        ArrayList<Class<?>> argTypes = new ArrayList<>();
        try {
            for (String arg : args) {
                String clazz = arg.split("~")[0];
                argTypes.add(Class.forName(clazz));
            }
            return argTypes.toArray(new Class<?>[0]);
        }
        catch (Exception e) {
            log("Error when destringifying args: " + e.getMessage());
            return new Class<?>[0];
        }
    }

    /**
     * Only query is served; the write and type operations are inert.
     */
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }
}
