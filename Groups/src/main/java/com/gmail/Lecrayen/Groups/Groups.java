/*
 * Main class of a Bukkit plugin that keeps per-group and per-player permissions in YAML and grants
 * them to players through permission attachments. On enable it loads Help.yml, Settings.yml and
 * Permissions/Permissions.yml from the data folder, with same-named jar resources as defaults. It
 * then rebuilds the groups and player sets held in PermissionsManager's shared collections,
 * applies them to online players, sets the chat format and registers the listener and command
 * executor. Permissions must be loaded before dataLoadPermissions runs, and groups are read before
 * users so that user entries can refer to them. On disable the permissions file is written and
 * attachments are removed from online players.
 */
package com.gmail.Lecrayen.Groups;

import com.gmail.Lecrayen.Groups.Listeners.Player.ListenerPlayer;
import com.gmail.Lecrayen.Groups.Permissions.CommandPermissions;
import com.gmail.Lecrayen.Groups.Permissions.Group;
import com.gmail.Lecrayen.Groups.Permissions.PermSet;
import com.gmail.Lecrayen.Groups.Services.MessagingManager;
import com.gmail.Lecrayen.Groups.Services.PermissionsManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.logging.Level;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.java.JavaPlugin;

public class Groups extends JavaPlugin {


    /**
     * Each configuration and file pair is filled in by its reload method; the File is created once
     * and kept across reloads, while the configuration object is replaced on each reload.
     */
    public FileConfiguration Settings = null;
    public File SettingsFile = null;

    /**
     * Holds groups under Groups.<name> with a Permissions list and a Prefix, and users under
     * Users.<name> with a Permissions list and a Group; dataLoadPermissions reads this tree and
     * fills in missing keys.
     */
    public FileConfiguration Permissions = null;
    public File PermissionsFile = null;

    public FileConfiguration Help = null;
    public File HelpFile = null;



    @Override
    public void onEnable() {
        //Register listeners
        getServer().getPluginManager().registerEvents(new ListenerPlayer(this), this);

        //Get configs/data
        //Reload the Help
        reloadHelp();
        //Config information
        reloadSettings();
        // Settings is already loaded here, so getCustomConfig hands back the field itself; copying
        // defaults and then saving writes into the file any keys from the bundled Settings.yml
        // that it lacks.
        getCustomConfig(Settings, SettingsFile, "Settings.yml").options().copyDefaults(true);
        saveCustomConfig(Settings, SettingsFile, "Settings.yml");

       
        // Permissions has to be loaded here because dataLoadPermissions reads the field directly.
        reloadPermissions();
        getCustomConfig(Permissions, PermissionsFile, "Permissions\\Permissions.yml").options().copyDefaults(true);
        saveCustomConfig(Permissions, PermissionsFile, "Permissions\\Permissions.yml");
   
        //Set the permissions and prefixes for groups
        dataLoadPermissions(false);
        //Load the chat format
        dataLoadChatFormat();
        
        //Set up the executors
        getCommand("Permissions").setExecutor(new CommandPermissions(this));
    }

    @Override
    public void onDisable() {
        //Save permission data stuff
        dataSavePermissions();
        //Remove users permissions
        for(Player player:getServer().getOnlinePlayers()) {
            // Both checks are needed: a name may be missing from the map or mapped to no
            // attachment, and only a real attachment is passed to removeAttachment.
            if(PermissionsManager.getPermissionAttachments().containsKey(player.getName()) && PermissionsManager.getPermissionAttachments().get(player.getName()) != null) {
                player.removeAttachment(PermissionsManager.getPermissionAttachments().get(player.getName()));

            }
        }
    }

    /**
     * Turns the placeholders into format indexes, so "<player>: <message>" becomes "%1$s: %2$s".
     * Chat.format must resolve from the file or the bundled defaults, because the string is used
     * directly.
     */
    private void dataLoadChatFormat() {
        String chatFormat = Settings.getString("Chat.format").replace("<player>", "%1$s").replace("<message>", "%2$s");
        MessagingManager.setMessageFormat(chatFormat);
    }
    /**
     * Rebuilds groups and user sets from the in-memory Permissions tree, fills in missing keys,
     * reapplies every online player's attachment and writes the file. With save true, the current
     * tree is written first, before any keys are filled in.
     */
    public void dataLoadPermissions(Boolean save) {
        //Placeholder list written when a permissions entry is missing.
        String[] nulllist = {"empty","empty"};
        //If a save is told to be done saves the permissions.
        if(save) {
            saveCustomConfig(Permissions, PermissionsFile, "Permissions\\Permissions.yml");
        }

        // The groups are read anew on each load, so the list is emptied first.
        PermissionsManager.getGroups().clear();
        //Check to see if there are any groups.
        if(Permissions.contains("Groups")) {

            // A group with no Permissions list gets the two-entry placeholder written into the
            // tree, and those entries are also added to the group as permissions.
            for(String groupkey:Permissions.getConfigurationSection("Groups").getKeys(false)) {
                // Make the group
                Group group = new Group(groupkey);
                //Now check for permissions
                if(Permissions.contains("Groups."+groupkey+".Permissions")) {
                    //Now to go through each permission in this group
                    for(String permission:Permissions.getStringList("Groups."+groupkey+".Permissions")) {
                        //Now to add the permission
                        group.addPermission(permission);
                    }
                }else {
                    //No permissions page found so creating one.
                    Permissions.set("Groups."+groupkey+".Permissions", nulllist);
                    //Now to go through each permission in this group
                    for(String permission:Permissions.getStringList("Groups."+groupkey+".Permissions")) {
                        //Now to add the permission
                        group.addPermission(permission);
                    }
                }
                //Now checking for prefix
                if(Permissions.contains("Groups."+groupkey+".Prefix")) {
                    //Prefix found
                    //Setting it on the group
                    group.setPrefix(Permissions.getString("Groups."+groupkey+".Prefix"));
                }else {
                    //No prefix found so setting one.
                    Permissions.set("Groups."+groupkey+".Prefix", "");
                    //Setting it on the group
                    group.setPrefix(Permissions.getString("Groups."+groupkey+".Prefix"));
                }
                //Now to add the group to manager.
                PermissionsManager.getGroups().add(group);
            }
        }
        //Checking for users
        if(Permissions.contains("Users")) {


            // One PermSet is made for each Users key and stored under that key, replacing any set
            // already stored there; sets stored under other keys stay. A user with no Permissions
            // list gets the placeholder in the file only, not in the set.
            for(String playerkey:Permissions.getConfigurationSection("Users").getKeys(false)) {
                //Now to create the PermSet
                PermSet permset = new PermSet(playerkey);
                //Checking for permissions page.
                if(Permissions.contains("Users."+playerkey+".Permissions")) {
                    //Getting all the permssions
                    for(String permission:Permissions.getStringList("Users."+playerkey+".Permissions")) {
                        //Adding permissions
                        permset.addPermission(permission);
                    }
                }else {
                    //No permissions page found so creating one.
                    Permissions.set("Users."+playerkey+".Permissions", nulllist);

                }

                //Next to get the group
                if(Permissions.contains("Users."+playerkey+".Group")) {
                    //Group found
                    Group set = null;
                    // Group names are matched ignoring case and the loop does not stop at a match,
                    // so if two groups differ only by case, the last one listed wins.
                    for(Group group:PermissionsManager.getGroups()) {
                        if(group.getGroupName().equalsIgnoreCase(Permissions.getString("Users."+playerkey+".Group"))) {
                            set = group;
                        }
                    }
                    // An unknown group name is rewritten to default in the tree and looked up
                    // again; if no group named default exists either, set stays null.
                    if(set == null) {
                        //Not a valid user group, using default
                        Permissions.set("Users."+playerkey+".Group", "default");
                        for(Group group:PermissionsManager.getGroups()) {
                            if(group.getGroupName().equalsIgnoreCase(Permissions.getString("Users."+playerkey+".Group"))) {
                                set = group;
                            }
                        }
                    }
                    // Reached only when a Group key exists; a user without one has default written
                    // to the file, but this set gets no group on this pass.
                    permset.setGroup(set);
                }else {
                    //no group setting default
                    Permissions.set("Users."+playerkey+".Group", "default");

                }
                //Saving permset
                PermissionsManager.getPermissions().put(playerkey, permset);
            }

        }
        //Now it is time to set the current users.
        for (Player player:getServer().getOnlinePlayers()) {
            // Runs after both collections are rebuilt, so each attachment reflects the new groups
            // and sets.
            loadPlayerPermissions(player);
        }

        // Writes the tree to disk, including the placeholders and defaults filled in above.
        getCustomConfig(Permissions, PermissionsFile, "Permissions\\Permissions.yml").options().copyDefaults(true);
        saveCustomConfig(Permissions, PermissionsFile, "Permissions\\Permissions.yml");
    }
    private void dataSavePermissions() {
        saveCustomConfig(Permissions, PermissionsFile, "Permissions\\Permissions.yml");
    }
    /**
     * Keys missing from the file are answered from the bundled Help.yml; copyDefaults is turned on
     * here, while the other two configs get it in onEnable.
     */
    public void reloadHelp() {
        if (HelpFile == null) {
            HelpFile = new File(getDataFolder(), "Help.yml");
        }
        Help = YamlConfiguration.loadConfiguration(HelpFile);

        InputStream defConfigStream = this.getResource("Help.yml");
        if (defConfigStream != null) {
            YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
            Help.setDefaults(defConfig);
        }
        Help.options().copyDefaults(true);
    }
    public void reloadSettings() {
        if (SettingsFile == null) {
            SettingsFile = new File(getDataFolder(), "Settings.yml");
        }
        Settings = YamlConfiguration.loadConfiguration(SettingsFile);

        InputStream defConfigStream = this.getResource("Settings.yml");
        if (defConfigStream != null) {
            YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
            Settings.setDefaults(defConfig);
        }
    }
    /**
     * The file sits in a Permissions subfolder built with File.separator, while the default
     * resource is read from Permissions.yml at the root of the jar.
     */
    public void reloadPermissions() {
        if (PermissionsFile == null) {
            PermissionsFile = new File(getDataFolder(), "Permissions" + File.separator + "Permissions.yml");
        }
        Permissions = YamlConfiguration.loadConfiguration(PermissionsFile);

        InputStream defConfigStream = this.getResource("Permissions.yml");
        if (defConfigStream != null) {
            YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
            Permissions.setDefaults(defConfig);
        }
    }

    public void reloadCustomConfig(FileConfiguration customConfig, File customConfigFile, String name) {
        if (customConfigFile == null) {
            customConfigFile = new File(getDataFolder(), name);
        }
        customConfig = YamlConfiguration.loadConfiguration(customConfigFile);

        InputStream defConfigStream = this.getResource(name);
        if (defConfigStream != null) {
            YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
            customConfig.setDefaults(defConfig);
        }
    }

    /**
     * With a non-null config, as after the reload methods, the same object is returned, so callers
     * here get back the field they passed in; the name is used only on the null path.
     */
    public FileConfiguration getCustomConfig(FileConfiguration customConfig, File customConfigFile, String name) {
        if (customConfig == null) {
            reloadCustomConfig(customConfig, customConfigFile, name);
        }
        return customConfig;
    }

    /**
     * Does nothing if the config or the file is still null, and a failed write is logged at SEVERE
     * rather than thrown, so callers carry on either way.
     */
    public void saveCustomConfig(FileConfiguration customConfig, File customConfigFile, String name) {
        if (customConfig == null || customConfigFile == null) {
            return;
        }
        try {
            getCustomConfig(customConfig, customConfigFile, name).save(customConfigFile);
        } catch (IOException ex) {
            this.getLogger().log(Level.SEVERE, "Could not save config to " + customConfigFile, ex);
        }
    }
    /**
     * Replaces the player's attachment with a fresh one that grants each permission of their set,
     * or of a new default-group set if no set matches.
     */
    public void loadPlayerPermissions(Player player) {
        // A player not listed in the file gets the default group as it is now, not a set kept from before.
        if(!Permissions.contains("Users."+player.getName())) PermissionsManager.removePlayer(player.getName());
        //To set the permissions for us
        if(PermissionsManager.getPermissionAttachments().containsKey(player.getName())) {
            // The old attachment is taken off the player and out of the map first, so the player
            // is left with no old grants beside the new attachment.
            player.removeAttachment(PermissionsManager.getPermissionAttachments().get(player.getName()));
            PermissionsManager.getPermissionAttachments().remove(player.getName());
        }
        PermissionAttachment attachment = player.addAttachment(this);
        // Sets are matched by player name ignoring case, so a Users key written in other case
        // still applies; the first match wins.
        for(PermSet set:PermissionsManager.getPermissions().values()) {
            if(set.getPlayer().equalsIgnoreCase(player.getName())) {
                for(String permission:set.getAllPermissions()) {  
                    attachment.setPermission(permission, true);
                }
                PermissionsManager.getPermissionAttachments().put(player.getName(), attachment);
                return;
            }
        }

        // No permissions found, setting default.
        PermSet defSet = new PermSet(player.getName());

        //Setting player to default group.
        for(Group group:PermissionsManager.getGroups()) {
            // As in dataLoadPermissions, the last group named default in any case wins; with none,
            // setGroup is never called.
            if(group.getGroupName().equalsIgnoreCase("default")) {
                defSet.setGroup(group);
            }
        }
        //Setting permissions
        for(String permission:defSet.getAllPermissions()) {                     
            attachment.setPermission(permission, true);
        }
        PermissionsManager.getPermissionAttachments().put(player.getName(), attachment);
        // The default set is stored under the player's name, so getPlayerPermSet finds it
        // afterwards.
        PermissionsManager.getPermissions().put(player.getName(), defSet);

    }
    /**
     * Accepts what Integer.parseInt accepts: "12" and "-3" give true, while "1.5", "", null and
     * values beyond the int range such as "3000000000" give false.
     */
    public Boolean isNumeric(String text) {
        try {
            Integer.parseInt(text);

        } catch (NumberFormatException nfe) {
            return false;

        }
        return true;
    }
    /**
     * Scans ignoring case and returns the first match, or null when the player has no set.
     */
    public PermSet getPlayerPermSet(Player player) {
        for(PermSet set:PermissionsManager.getPermissions().values()) 
            if(set.getPlayer().equalsIgnoreCase(player.getName())) {
                return set;
            }
        return null;
    }
    /**
     * Shows one page of the help lines under Permissions.Groups.<section> in Help.yml that the
     * sender may see; that section must exist in Help.yml.
     */
    public void sendHelp(CommandSender sender,String section, String page) {

        ArrayList<String> help = new ArrayList<String>();
        int pageNumber = 0;
        // Pages are 1-based for the user. Text that is not a number sends an error and then falls
        // through to page 1, because pageNumber stays 0.
        try{pageNumber = Integer.parseInt(page); pageNumber--;} catch (NumberFormatException e){sender.sendMessage("§cInvalid page number");}
        for(String permname:Help.getConfigurationSection("Permissions.Groups."+section).getKeys(false)) {

            // The console sees every line, while others need the permission named by the key with
            // & turned into dots, so a key a&b needs Groups.a.b.
            if(sender instanceof ConsoleCommandSender||sender.hasPermission("Groups."+permname.replace('&', '.'))) {
                help.add(Help.getString("Permissions.Groups."+section+"."+permname.replace('.', '&')));

            }
        }

        // Pages hold 9 entries. With 20 entries, the header shows 3 pages, and page 3 shows
        // entries 18 and 19. With none, page 1 is shown empty.
        if(pageNumber >= 0 && pageNumber*9 < Math.max(help.size(), 1)) {
            // Adding 8 before dividing by 9 rounds up, so 10 entries give 18/9 = 2 pages.
            sender.sendMessage("§b"+section+" help: Page " + (pageNumber+1) + "/"+ Math.max(1, (help.size()+8)/9));
            // The second test stops at the last entry when the final page is short.
            for(int x = 0; ( x < 9) && x + 9*pageNumber <= help.size()-1;x++) {
                sender.sendMessage(String.valueOf(help.get(x + pageNumber*9)));

            }
        }else{sender.sendMessage("§cPage number out of range");}
    }
    /**
     * A Player is a CommandSender, so this passes straight through and never takes the console
     * branch in sendHelp.
     */
    public void sendAbstractHelp(Player player, String section, String page) {
        sendHelp(player, section, page);
    }
}
