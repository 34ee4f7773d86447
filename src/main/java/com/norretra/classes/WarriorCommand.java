/*
 * Dispatches the /warrior admin command on its first argument, matched case-insensitively against
 * an English and a Spanish alias per subcommand, to reload the plugin, reset a class, set a tier,
 * add progress, hand out trophy or crystal items, or show a threat score for the creature the
 * sender aims at. The admin branches check a permission node through hasPermission, then the
 * argument count, then that the named player is online, and only then touch the profile or
 * inventory. Profile changes go through the plugin's profile manager and are saved at once. Every
 * path returns true, so Bukkit never prints the plugin.yml usage line, and unknown input falls
 * through to the help text.
 */
package com.norretra.classes;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Holds no state of its own; each call reads the plugin singleton for config, messages and
 * profiles.
 */
public class WarriorCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Fetched on each call from the singleton; only the reload branch uses it.
        MessageManager messages = WarriorClasses.getInstance().getMessageManager();

        // The length test runs first and || short-circuits, so args[0] is never read on an empty
        // array.
        if (args.length == 0 || args[0].equalsIgnoreCase("help") || args[0].equalsIgnoreCase("ayuda")) {
            sendHelp(sender);
            return true;
        }

        // Lowercased once so every equals below behaves case-insensitively, the same as the
        // equalsIgnoreCase checks for help.
        String sub = args[0].toLowerCase();

        if (sub.equals("reload") || sub.equals("recargar")) {
            if (!hasPermission(sender, "warriorclasses.admin.reload")) {
                sender.sendMessage("§cNo tienes permiso para recargar el plugin.");
                return true;
            }
            // The reload itself happens before the confirmation, so the sender sees the message
            // only after reloadPlugin returns.
            WarriorClasses.getInstance().reloadPlugin();
            sender.sendMessage(messages.get("admin.reloaded"));
            return true;
        }

        if (sub.equals("reset") || sub.equals("reiniciar")) {
            if (!hasPermission(sender, "warriorclasses.admin.reset")) {
                sender.sendMessage("§cNo tienes permiso para reiniciar clases.");
                return true;
            }
            if (args.length < 2) {
                sender.sendMessage("§cUso: /warrior reset <jugador>");
                return true;
            }
            // Bukkit.getPlayer looks up online players only, so an offline name reaches the
            // not-found message.
            Player target = Bukkit.getPlayer(args[1]);
            if (target == null) {
                sender.sendMessage("§cJugador no encontrado: " + args[1]);
                return true;
            }
            // The reset itself is delegated to WarriorClassCommand; the target is then told to
            // pick a new class with /class.
            WarriorClassCommand.executeClassReset(target.getUniqueId(), true);
            sender.sendMessage("§a[WarriorClasses] §7Clase reseteada para §e" + target.getName() + "§7.");
            target.sendMessage("§a[WarriorClasses] §eTu clase ha sido reseteada por un administrador. Usa §f/class §epara elegir.");
            return true;
        }

        if (sub.equals("settier") || sub.equals("tier")) {
            if (!hasPermission(sender, "warriorclasses.admin.settier")) {
                sender.sendMessage("§cNo tienes permiso para modificar el Tier.");
                return true;
            }
            // Both a player name and a tier are needed, so two arguments give the usage line.
            if (args.length < 3) {
                sender.sendMessage("§cUso: /warrior settier <jugador> <1|2|3>");
                return true;
            }
            Player target = Bukkit.getPlayer(args[1]);
            if (target == null) {
                sender.sendMessage("§cJugador no encontrado: " + args[1]);
                return true;
            }
            int tier;
            try {
                // Text such as "two" throws here and gets its own message, separate from the range
                // check below.
                tier = Integer.parseInt(args[2]);
            } catch (NumberFormatException e) {
                sender.sendMessage("§cEl Tier debe ser un número (1, 2 o 3).");
                return true;
            }
            // Only 1, 2 and 3 pass; "0" or "4" parse but are rejected here.
            if (tier < 1 || tier > 3) {
                sender.sendMessage("§cEl Tier debe estar entre 1 y 3.");
                return true;
            }
            PlayerClassProfile profile = WarriorClasses.getInstance().getProfileManager().getProfile(target.getUniqueId());
            // A tier is only set on a player who already has a class, because a tier without a
            // class has nothing to apply to.
            if (profile.getCurrentClass() == null) {
                sender.sendMessage("§cEl jugador " + target.getName() + " aún no ha seleccionado una clase.");
                return true;
            }
            profile.setTier(tier);
            // Saved right after the setter so the new tier is persisted even if the player logs
            // off next.
            WarriorClasses.getInstance().getProfileManager().saveProfile(profile);
            sender.sendMessage("§a[WarriorClasses] §7Se ha establecido el Tier de §e" + target.getName() + " §7a §6Tier " + tier + "§7.");
            target.sendMessage("§a[WarriorClasses] §eUn administrador ha actualizado tu rango a §6Tier " + tier + "§e.");
            return true;
        }

        if (sub.equals("addkills") || sub.equals("kills")) {
            if (!hasPermission(sender, "warriorclasses.admin.addkills")) {
                sender.sendMessage("§cNo tienes permiso para modificar kills.");
                return true;
            }
            if (args.length < 3) {
                sender.sendMessage("§cUso: /warrior addkills <jugador> <cantidad>");
                return true;
            }
            Player target = Bukkit.getPlayer(args[1]);
            if (target == null) {
                sender.sendMessage("§cJugador no encontrado: " + args[1]);
                return true;
            }
            int kills;
            try {
                // parseInt also accepts a sign, so "-5" is taken and lowers the total.
                kills = Integer.parseInt(args[2]);
            } catch (NumberFormatException e) {
                sender.sendMessage("§cLa cantidad de kills debe ser un número entero.");
                return true;
            }
            PlayerClassProfile profile = WarriorClasses.getInstance().getProfileManager().getProfile(target.getUniqueId());
            // The amount goes onto the XP counter, not the elite-kill counter; e.g. XP 40 plus
            // "15" stores and reports a total of 55. No class is required here.
            profile.setXp(profile.getXp() + kills);
            WarriorClasses.getInstance().getProfileManager().saveProfile(profile);
            sender.sendMessage("§a[WarriorClasses] §7Añadidas §e" + kills + " §7kills a §e" + target.getName() + " §7(Total progreso: " + profile.getXp() + ").");
            return true;
        }

        if (sub.equals("givetrophy") || sub.equals("trophy")) {
            if (!hasPermission(sender, "warriorclasses.admin.givetrophy")) {
                sender.sendMessage("§cNo tienes permiso para entregar trofeos.");
                return true;
            }
            if (args.length < 2) {
                sender.sendMessage("§cUso: /warrior givetrophy <jugador>");
                return true;
            }
            Player target = Bukkit.getPlayer(args[1]);
            if (target == null) {
                sender.sendMessage("§cJugador no encontrado: " + args[1]);
                return true;
            }
            // The trophy's material comes from config; see createBossTrophy for the fallback.
            ItemStack trophy = createBossTrophy();
            // addItem returns what did not fit; with a full inventory nothing is delivered or announced.
            if (!target.getInventory().addItem(trophy).isEmpty()) {
                sender.sendMessage("§cEl inventario de §e" + target.getName() + " §cestá lleno.");
                return true;
            }
            sender.sendMessage("§a[WarriorClasses] §7Trofeo de Jefe entregado a §e" + target.getName() + "§7.");
            target.sendMessage("§6[WarriorClasses] §a¡Has recibido un §eTrofeo de Jefe §apara tu ascensión a Tier 3!");
            return true;
        }

        if (sub.equals("givecrystal") || sub.equals("crystal")) {
            if (!hasPermission(sender, "warriorclasses.admin.givecrystal")) {
                sender.sendMessage("§cNo tienes permiso para entregar cristales.");
                return true;
            }
            if (args.length < 2) {
                sender.sendMessage("§cUso: /warrior givecrystal <jugador> [cantidad]");
                return true;
            }
            Player target = Bukkit.getPlayer(args[1]);
            if (target == null) {
                sender.sendMessage("§cJugador no encontrado: " + args[1]);
                return true;
            }
            int amount = 1;
            if (args.length >= 3) {
                try {
                    // Values below 1 become 1, and text that does not parse leaves the default of
                    // 1 in place.
                    amount = Math.max(1, Integer.parseInt(args[2]));
                } catch (NumberFormatException e) {
                    // default 1
                }
            }
            ItemStack crystal = ReassignmentCrystal.createCrystal();
            // The whole amount goes into one stack before delivery.
            crystal.setAmount(amount);
            // What did not fit is not delivered, so the messages count only what was.
            for (ItemStack left : target.getInventory().addItem(crystal).values()) amount -= left.getAmount();
            // Example: asking for 10 with room for 6 leaves one 4-item leftover, so 6 is reported;
            // zero means nothing fit at all.
            if (amount == 0) {
                sender.sendMessage("§cEl inventario de §e" + target.getName() + " §cestá lleno.");
                return true;
            }
            sender.sendMessage("§a[WarriorClasses] §7Entregado(s) §e" + amount + "x Cristal(es) de Reasignación §7a §e" + target.getName() + "§7.");
            target.sendMessage("§d[WarriorClasses] §a¡Has recibido §e" + amount + "x §dCristal de Reasignación§a!");
            return true;
        }

        if (sub.equals("threat") || sub.equals("amenaza")) {
            // Aiming needs eyes, so console and command blocks are turned away; unlike the admin
            // branches this one checks no permission.
            if (!(sender instanceof Player viewer)) {
                sender.sendMessage("§cEste comando solo lo puede usar un jugador (necesita apuntar con la mira).");
                return true;
            }

            // Traces from the eye position along the look direction up to 20 blocks; the filter
            // skips the viewer's own body, which the ray starts inside, and anything that is not a
            // LivingEntity.
            var hit = viewer.getWorld().rayTraceEntities(
                    viewer.getEyeLocation(),
                    viewer.getEyeLocation().getDirection(),
                    20.0,
                    entity -> entity instanceof LivingEntity && !entity.equals(viewer)
            );

            // The pattern binding both checks the hit and names it target, so a miss and a hit on
            // a non-living entity share one message.
            if (hit == null || !(hit.getHitEntity() instanceof LivingEntity target)) {
                viewer.sendMessage("§cNo estás apuntando a ninguna criatura (rango: 20 bloques).");
                return true;
            }

            // Modo calibración: 0 de daño recibido y 100% de vida.
            double threatScore = ThreatCalculator.calculate(target, viewer, 0.0, 100.0);
            // The breakdown text is built separately from the score and is both shown to the
            // viewer and written to the log below.
            String breakdown = ThreatCalculator.debugBreakdown(target);
            // The current health from getHealth is shown against this maximum, e.g. 14.0/20.0.
            double maxHealth = target.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();

            viewer.sendMessage("§8=== §6Puntaje de Amenaza §8===");
            viewer.sendMessage("§eCriatura: §f" + target.getType().name());
            viewer.sendMessage("§eVida: §f" + String.format("%.1f", target.getHealth()) + "/" + String.format("%.1f", maxHealth));
            viewer.sendMessage(breakdown);
            viewer.sendMessage("§ePuntaje calculated: §6" + String.format("%.1f", threatScore));
            viewer.sendMessage("§7(Sin multiplicador de riesgo real — acá se usa 0 de daño y 100% de vida, solo para calibrar)");

            // Each calibration lookup is also written to file with the viewer's name, the target,
            // the score and the breakdown.
            ThreatCalculator.logToFile(viewer.getName(), target, threatScore, breakdown, false);
            return true;
        }

        // Any unrecognized subcommand shows the help text rather than an error.
        sendHelp(sender);
        return true;
    }

    /**
     * Non-player senders such as the console always pass; players need the node or operator
     * status.
     */
    private boolean hasPermission(CommandSender sender, String node) {
        if (!(sender instanceof Player)) return true;
        return sender.hasPermission(node) || sender.isOp();
    }

    /**
     * Lists every subcommand with its English alias only, though each branch also accepts a
     * Spanish one.
     */
    private void sendHelp(CommandSender sender) {
        sender.sendMessage("§8=== §6Comandos de Administración WarriorClasses §8===");
        sender.sendMessage("§e/warrior reload §7- Recarga config.yml y messages.yml.");
        sender.sendMessage("§e/warrior settier <jugador> <1|2|3> §7- Modifica el Tier del jugador.");
        sender.sendMessage("§e/warrior reset <jugador> §7- Reseteo total de clase.");
        sender.sendMessage("§e/warrior addkills <jugador> <cantidad> §7- Suma progreso de bajas.");
        sender.sendMessage("§e/warrior givetrophy <jugador> §7- Entrega el Trofeo de Jefe.");
        sender.sendMessage("§e/warrior givecrystal <jugador> [cant] §7- Entrega Cristal de Reasignación.");
        sender.sendMessage("§e/warrior threat §7- Muestra el Puntaje de Amenaza del mob al que apuntás (calibración).");
    }

    /**
     * Builds a fresh trophy item on each call; nothing is cached.
     */
    private ItemStack createBossTrophy() {
        String matName = WarriorClasses.getInstance().getConfig().getString("tier-evolution.trophy-material", "NETHER_STAR");
        // matchMaterial returns null for a name it does not know, which falls back to NETHER_STAR
        // rather than failing the command.
        Material mat = Material.matchMaterial(matName);
        if (mat == null) mat = Material.NETHER_STAR;
        ItemStack trophy = new ItemStack(mat);
        ItemMeta meta = trophy.getItemMeta();
        // getItemMeta can be null, for example for AIR, in which case the plain item is returned
        // without a name or lore.
        if (meta != null) {
            meta.setDisplayName("§6§lTrofeo de Jefe de Calabozo");
            List<String> lore = new ArrayList<>();
            lore.add("§7Prueba de haber derrotado a un jefe supremo.");
            lore.add("§eRequisito para ascender a Tier 3 en Castle Hill.");
            meta.setLore(lore);
            trophy.setItemMeta(meta);
        }
        return trophy;
    }

    /**
     * The material and name here come from config. givecrystal builds its item through
     * ReassignmentCrystal.createCrystal, which makes it here.
     */
    static ItemStack createReassignmentCrystal(int amount) {
        // Read from config on each call, with the same fallback rule as the trophy: an unknown
        // name gives AMETHYST_SHARD.
        String matName = WarriorClasses.getInstance().getConfig().getString("reassignment-crystal.material", "AMETHYST_SHARD");
        Material mat = Material.matchMaterial(matName);
        if (mat == null) mat = Material.AMETHYST_SHARD;
        // The amount goes straight into the stack size.
        ItemStack crystal = new ItemStack(mat, amount);
        ItemMeta meta = crystal.getItemMeta();
        if (meta != null) {
            String name = WarriorClasses.getInstance().getConfig().getString("reassignment-crystal.name", "&d&lCristal de Reasignación");
            // The configured name uses & color codes, which are turned into § codes here; the lore
            // is fixed text.
            meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
            List<String> lore = new ArrayList<>();
            lore.add("§7Haz clic derecho para iniciar");
            lore.add("§7el cambio de tu clase guerrera.");
            meta.setLore(lore);
            crystal.setItemMeta(meta);
        }
        return crystal;
    }
}
