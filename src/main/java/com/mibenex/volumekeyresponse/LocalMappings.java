/*
 * Stores this app's volume-key mappings in the default SharedPreferences, one entry per device
 * state and command, under a key like "mapping~1~DOWN" whose value is the action name. Defaults
 * come from string-array resources named after each device state. Every change goes through
 * setMappings, which asks the VkrAppsInterface to drop conflicting mappings, removes clashing
 * local entries, writes the new ones, notifies VkrMappings and copies the whole set to
 * "PREFERRED-MAPPING"-prefixed keys. setMappingsToPreferredMappings later restores the set from
 * those copies. Reads go back to SharedPreferences each time, so nothing is cached between calls.
 */
package com.mibenex.volumekeyresponse;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.mibenex.maselutils.MibenexUtils;

import java.util.ArrayList;
import java.util.Map;

public class LocalMappings
{
    /**
     * Private so the class is used only through its static methods.
     */
    private LocalMappings()
    {

    }



    /*
    * Sets all default mappings that have a command.
    * Existing mappings with the same device state and command are overridden.
    * */
    public static void init(Context context, VkrAppsInterface iface)
    {
        //only put ones that are != -1
        ArrayList<VkrMapping> resultingMappings = new ArrayList<>();

        // Example: a default item "X" without a command gets "-1" and is skipped here, while
        // "X~UP" is kept and later stored under "mapping~<state>~UP".
        for(VkrMapping current : getDefaults(context))
        {
            if(!current.getCommand().equals("-1"))
            {
                resultingMappings.add(current);
            }
        }

        // Through setMappings each kept default replaces whatever mapping already sits on the same
        // state and command, after iface has been asked to remove conflicting ones.
        setMappings(context, iface, resultingMappings);
    }



    /**
     * Unlike init, this keeps every mapping already stored and only fills in defaults whose state
     * and action name are still unmapped.
     */
    public static void initNotSetMappings(Context context, VkrAppsInterface iface)
    {
        ArrayList<VkrMapping> newMappings = new ArrayList<>();
        ArrayList<VkrMapping> defaultValues = getDefaults(context);

        for(VkrMapping current : defaultValues)
        {
            // A default is only added when no mapping with the same state and action name exists,
            // so mappings the user already set are left untouched. As in init, "-1" ones are skipped.
            VkrMapping existingMapping = getMappingWithStateAndActionName(
                    context, current.getDeviceState(), current.getActionName());
            if(existingMapping == null && !current.getCommand().equals("-1"))
            {
                newMappings.add(current);
            }
        }

        // Called even when newMappings is empty; setMappings then still calls iface, notifies and
        // rewrites the preferred copies.
        setMappings(context, iface, newMappings);
    }




    /*
    *
    * Gets the current mappings from the shared preferences
    *
    * */
    public static ArrayList<VkrMapping> getAll(Context context)
    {
        SharedPreferences prefs = MibenexUtils.defaultSharedPrefs(context);
        ArrayList<VkrMapping> result = new ArrayList<>();

        for(Map.Entry<String, ?> entry : prefs.getAll().entrySet())
        {
            String key = entry.getKey();

            // prefs.getAll() also returns the PREFERRED-MAPPING copies and unrelated settings;
            // isSharedPrefsMappingKey filters them out because their first "~" part is not exactly
            // "mapping".
            if(isSharedPrefsMappingKey(key) && isSharedPrefsMappingValue(entry.getValue().toString()))
            {
                // For key "mapping~1~DOWN" the split gives ["mapping", "1", "DOWN"], so state 1
                // and command DOWN; the stored value is the action name.
                int deviceState = Integer.parseInt(key.split("~")[1]);
                String command = key.split("~")[2];
                String name = entry.getValue().toString();
                // The owner is not stored in the preferences, so every mapping read back reports
                // this app's package, whatever owner was passed to setMappings.
                String owningPackage = context.getPackageName();
                VkrMapping mapping = new VkrMapping(deviceState, command, name, owningPackage);
                result.add(mapping);
            }
        }

        return result;
    }

    /**
     * Reloads all mappings via getAll and keeps those whose state is exactly equal; the list is
     * empty when none match.
     */
    public static ArrayList<VkrMapping> getMappingsWithState(Context context, int deviceState)
    {
        ArrayList<VkrMapping> result = new ArrayList<>();

        for(VkrMapping mapping : getAll(context))
        {
            if(mapping.getDeviceState() == deviceState)
            {
                result.add(mapping);
            }
        }
        return result;
    }

    /**
     * Returns the first stored mapping with this state and action name, or null; with several
     * matches, the preference map's iteration order decides which one is found first.
     */
    public static VkrMapping getMappingWithStateAndActionName(Context context, int deviceState, String name)
    {
        for(VkrMapping mapping : getMappingsWithState(context, deviceState))
        {
            if(mapping.getActionName().equals(name))
            {
                return mapping;
            }
        }

        return null;
    }

    /**
     * Same lookup as above, but against the resource defaults for one state instead of the stored
     * mappings; setMapping uses it to find the owner of a non-Tasker action.
     */
    private static VkrMapping getDefaultMappingWithStateAndActionName(Context context, int deviceState, String name)
    {
        ArrayList<VkrMapping> defaultMappings = loadDefaultMappingsWithState(context, deviceState);
        for(VkrMapping defaultMapping : defaultMappings)
        {
            if(defaultMapping.getActionName().equals(name))
            {
                return defaultMapping;
            }
        }


        return null;
    }

    /*
    * Gets the default mappings regardless of the shared preferences
    * */
    public static ArrayList<VkrMapping> getDefaults(Context context)
    {
        // Concatenates the defaults of states 0, 1 and 2 in that order; a state without an array
        // resource adds nothing.
        ArrayList<VkrMapping> mappings = new ArrayList<>();
        mappings.addAll(loadDefaultMappingsWithState(context, 0));
        mappings.addAll(loadDefaultMappingsWithState(context, 1));
        mappings.addAll(loadDefaultMappingsWithState(context, 2));

        return mappings;
    }

    /**
     * Each resource item is "name~command" or just "name": "Action~UP" gives name Action and
     * command UP, while "Action" keeps command "-1" because indexing the one-element split result
     * throws and is caught.
     */
    private static ArrayList<VkrMapping> loadDefaultMappingsWithState(Context context, int deviceState)
    {
        ArrayList<VkrMapping> defaults = new ArrayList<>();


        for(String item : loadActionsAndDefaults(context, deviceState))
        {
            String name = item.split("~")[0];
            String command = "-1";

            try
            {
                command = item.split("~")[1];
            }
            catch(Exception e)
            {
                //fine if this does not exist, has -1 for the default
            }

            // Defaults are owned by this app's package.
            VkrMapping mapping = new VkrMapping(
                    deviceState,
                    command,
                    name,
                    context.getPackageName());

            defaults.add(mapping);
        }

        return defaults;
    }

    private static ArrayList<String> loadActionsAndDefaults(Context context, int deviceState)
    {
        ArrayList<String> data = new ArrayList<>();
        try
        {
            // getIdentifier returns 0 when no array has the state's name, and getStringArray(0)
            // then throws Resources.NotFoundException, which leaves the list empty.
            int id = context.getResources().getIdentifier(DeviceState.str(deviceState), "array", context.getPackageName());
            data = MibenexUtils.toArrayList(context.getResources().getStringArray(id));
        }
        catch (Resources.NotFoundException e)
        {
            //no array resource for this state, no defaults
        }
        return data;
    }


    /*
    *
    * Changes the local mapping
    *
    * returns false if unsuccessful, true if successful
    * */
    public static boolean setMapping(Context context, VkrAppsInterface iface, int deviceState, String name, String command)
    {
        //try to find the owning package for this. If not possible, not successful

        boolean isTaskerAction = name.startsWith("Tasker: ");
        String owner = "";

        // Names starting with "Tasker: " get a fixed owner package; any other name must match a
        // default action for the same state, otherwise false is returned and nothing is stored or
        // notified.
        if(isTaskerAction)
        {
            owner = "com.mibenex.almightyvolumekeys";
        }
        else
        {
            VkrMapping defaultMapping = getDefaultMappingWithStateAndActionName(context, deviceState, name);

            if (defaultMapping == null)
            {
                return false;
            }
            else
            {
                // The owner travels with the mapping into setMappings and iface; the local entry
                // itself stores only state, command and name.
                owner = defaultMapping.getOwningPackage();
            }
        }

        // A single-element list, so only the entry at this state and command, plus any local one
        // with the same state and name, is replaced.
        ArrayList<VkrMapping> mappings = MibenexUtils.toArrayList
                (
                        new VkrMapping(deviceState, command, name, owner)
                );

        // true means the change was handed to setMappings; apply() persists to disk
        // asynchronously, so the disk write may not have finished yet.
        setMappings(context, iface, mappings);

        return true;
    }
        /*

        * Call this method whenever the mappings should change for any reason.
        * This will notify the other apps through the interface and store the mappings locally.
        *
        * If a mapping with the same command and device state exists, it will be overridden
        *
        * */
        private static void setMappings(Context context, VkrAppsInterface iface, ArrayList<VkrMapping> mappings)
        {
            //calls the interface
            iface.deleteVkrMappingsWithConflictingStateAndCommand(mappings);

            // Within the package com.mibenex.almightyvolumekeys this name-based cleanup is
            // skipped, so there a mapping with the same state and name but another command stays
            // stored beside the new one.
            if(!context.getPackageName().equals("com.mibenex.almightyvolumekeys"))
            {
                //if it does not come from his own app, there might be mappings that should be deleted to,
                //if two action names will be the same. Otherwise there might be two actions at e.g. inactive with the same
                //name but different commands
                deleteMappingsWithConflictingStateAndName(context, mappings);
            }




            // Each put overwrites any entry with the same state and command, since the key is
            // built from those two only; the earlier removals used their own editors, whose
            // apply() updates the in-memory preferences at once.
            SharedPreferences.Editor editor = MibenexUtils.defaultSharedPrefs(context).edit();

            for(VkrMapping mapping : mappings)
            {
                editor.putString(
                        getSharedPrefsMappingKey(mapping.getDeviceState(), mapping.getCommand()),
                        mapping.getActionName()
                );
            }

            editor.apply();
            // Listeners are notified after apply(), so getAll already returns the new set, and the
            // preferred copy below is taken from that whole stored set, not only from the passed
            // list.
            VkrMappings.notifyMappingsChange(context);


            //since new mappings have been saved, they are the new preferred ones
            savePreferredMappings(context);
    }



    /**
     * Removes every key with the "PREFERRED-MAPPING" prefix and leaves the live "mapping~" entries
     * untouched.
     */
    private static void deleteAllPreferredMappings(Context context)
    {
        SharedPreferences.Editor editor = MibenexUtils.defaultSharedPrefs(context).edit();
        for(Map.Entry<String, ?> entry : MibenexUtils.defaultSharedPrefs(context).getAll().entrySet())
        {
            if(entry.getKey().startsWith("PREFERRED-MAPPING"))
            {
                editor.remove(entry.getKey());
            }
        }

        editor.apply();
    }

    private static ArrayList<VkrMapping> loadPreferredMappings(Context context)
    {
        ArrayList<VkrMapping> result = new ArrayList<>();

        for(Map.Entry<String, ?> entry : MibenexUtils.defaultSharedPrefs(context).getAll().entrySet())
        {
            String key = entry.getKey();

            if(key.startsWith("PREFERRED-MAPPING"))
            {
                // Key "PREFERRED-MAPPINGmapping~1~DOWN" becomes "mapping~1~DOWN" and is then split
                // as in getAll into state 1 and command DOWN.
                key = key.replace("PREFERRED-MAPPING", "");

                int deviceState = Integer.parseInt(key.split("~")[1]);
                String command = key.split("~")[2];
                String name = entry.getValue().toString();
                String owningPackage = context.getPackageName();
                VkrMapping mapping = new VkrMapping(deviceState, command, name, owningPackage);
                result.add(mapping);
            }
        }

        //return the default mappings if nothing is saved
        if(result.size() == 0)
        {
            // With no preferred copy stored, the resource defaults from getDefaults are returned
            // instead.
            return getDefaults(context);
        }
        else
        {
            return result;
        }
    }

    /*
    * Copies the current set mappings to the list of preferred mappings.
    * */
    private static void savePreferredMappings(Context context)
    {
        // Old copies are cleared first so that a mapping deleted since the last save does not
        // survive as a preferred one.
        deleteAllPreferredMappings(context);

        SharedPreferences.Editor editor = MibenexUtils.defaultSharedPrefs(context).edit();

        // getAll already reflects the edits setMappings applied just before, so the copy mirrors
        // the current stored set.
        for(VkrMapping mapping : getAll(context))
        {
            editor.putString(
                    "PREFERRED-MAPPING" + getSharedPrefsMappingKey(mapping.getDeviceState(), mapping.getCommand()),
                    mapping.getActionName()
            );
        }

        editor.apply();
    }




    /**
     * deleteAll runs first so mappings missing from the preferred set are gone afterwards; it
     * removes only "mapping~" keys, so the preferred copies are still there when
     * loadPreferredMappings reads them.
     */
    public static void setMappingsToPreferredMappings(Context context, VkrAppsInterface iface)
    {
        deleteAll(context);
        setMappings(context, iface, loadPreferredMappings(context));

    }



    /**
     * Removes only the keys getAll recognises as mappings, then notifies; unlike setMappings it
     * neither calls the interface nor touches the preferred copies.
     */
    public static void deleteAll(Context context)
    {
        SharedPreferences.Editor editor = MibenexUtils.defaultSharedPrefs(context).edit();
        for(VkrMapping mapping : getAll(context))
        {
            editor.remove(
                    getSharedPrefsMappingKey(mapping.getDeviceState(), mapping.getCommand())
            );
        }

        editor.apply();
        VkrMappings.notifyMappingsChange(context);
    }

    /**
     * Same as deleteAll but limited to one state; entries of other states remain.
     */
    public static void deleteAllWithState(Context context, int deviceState)
    {
        SharedPreferences.Editor editor = MibenexUtils.defaultSharedPrefs(context).edit();
        for(VkrMapping mapping : getAll(context))
        {
            if(mapping.getDeviceState() == deviceState)
            {
                editor.remove(
                        getSharedPrefsMappingKey(mapping.getDeviceState(), mapping.getCommand())
                );
            }
        }

        editor.apply();
        VkrMappings.notifyMappingsChange(context);
    }

    /**
     * Removes the local entry whose key matches each given mapping's state and command; names and
     * owners are ignored, and a mapping with no stored entry makes a removal that changes nothing.
     */
    public static void deleteMappingsWithConflictingStateAndCommand(Context context, ArrayList<VkrMapping> mappings)
    {
        SharedPreferences.Editor editor = MibenexUtils.defaultSharedPrefs(context).edit();
        for(VkrMapping mapping : mappings)
        {
            editor.remove(
                    getSharedPrefsMappingKey(mapping.getDeviceState(), mapping.getCommand())
            );
        }

        editor.apply();
        VkrMappings.notifyMappingsChange(context);
    }

    /**
     * Removes each stored mapping whose state and action name equal those of any given mapping,
     * building the key from the stored mapping's own command; e.g. stored "mapping~1~UP" named A
     * goes when a given mapping has state 1, name A and command DOWN.
     */
    public static void deleteMappingsWithConflictingStateAndName(Context context, ArrayList<VkrMapping> mappings)
    {
        SharedPreferences.Editor editor = MibenexUtils.defaultSharedPrefs(context).edit();

        for(VkrMapping ownMapping : getAll(context))
        {
            for(VkrMapping mappingFromTarget : mappings)
            {
                if(ownMapping.getDeviceState() == mappingFromTarget.getDeviceState())
                {
                    if(ownMapping.getActionName().equals(mappingFromTarget.getActionName()))
                    {
                        //map already exists, must be overriden

                        editor.remove(
                                getSharedPrefsMappingKey(ownMapping.getDeviceState(), ownMapping.getCommand())
                        );
                    }
                }
            }
        }

        editor.apply();
        VkrMappings.notifyMappingsChange(context);
    }



//-----------------------------------    UTILS    ----------------------------------------------------


    private static String getSharedPrefsMappingKey(int deviceState, String keyCommand)
    {
        // Example: state 1 and command DOWN give "mapping~1~DOWN"; a command containing "~" would
        // give a key that isSharedPrefsMappingKey rejects, because the split then has more than
        // three parts.
        return "mapping~" + deviceState + "~" + keyCommand;
    }

    private static boolean isSharedPrefsMappingKey(String str)
    {
        //all keys look like this: "mapping~0~DOWN", this one returns whether it is a key or not
        String[] spl = str.split("~");

        // The && chain calls Integer.parseInt only after isInteger accepted the text;
        // PREFERRED-MAPPING copies pass the length check but fail the first-part check.
        return (spl.length == 3)
                && (spl[0].equals("mapping"))
                && (MibenexUtils.isInteger(spl[1]))
                && (DeviceState.isState(Integer.parseInt(spl[1])))
                && (ActionCommand.isValidCommand(spl[2]))
                ;
    }

    private static boolean isSharedPrefsMappingValue(String str)
    {
        return true;
    }
}
