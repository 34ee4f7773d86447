/*
 * Builds a 27-slot menu listing the skills of the player's current class, one icon per skill in
 * the middle row, with gray panes everywhere else. open gathers each skill's prepared, locked and
 * signature state from the player's profile and the skill registry. createSkillIcon turns that
 * state into a material, a colored name and lore lines. Names and descriptions come from message
 * keys, with the raw id and the built-in Spanish texts as fallbacks, and getSlotMapping decides
 * which skill lands in which slot.
 */
package com.norretra.classes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class SkillMenuGUI {
    /**
     * Three rows of nine slots.
     */
    private static final int SIZE = 27;
    /**
     * Second-row slots 10 to 16, leaving the edge slots 9 and 17 as border, so at most seven
     * skills per class can be shown.
     */
    private static final int[] SLOTS = new int[]{10, 11, 12, 13, 14, 15, 16};

    /**
     * Spanish fallback descriptions keyed by skill id, used only when the description message is
     * missing; their numbers are fixed text and do not follow config values.
     */
    private static final Map<String, String> SKILL_DESCRIPTIONS = new HashMap<>();
    static {
        SKILL_DESCRIPTIONS.put("shield-wall", "Reduce el 40% de todo daño físico recibido durante 5 segundos. Requiere tener un escudo equipado.");
        SKILL_DESCRIPTIONS.put("retaliation-strike", "Se arma al bloquear un ataque. El próximo golpe cuerpo a cuerpo inflige x1.8 de daño aumentado.");
        SKILL_DESCRIPTIONS.put("bash", "Embestida frontal de escudo (3.5b) que inflige 3.0 de daño, empuja y desactiva escudos rivales por 3s.");
        SKILL_DESCRIPTIONS.put("taunt", "Rugido en 10 bloques que fuerza a los monstruos a atacarte y te otorga Resistencia I temporal.");
        SKILL_DESCRIPTIONS.put("disarm", "Desarma temporalmente el arma del rival por 3 segundos o cancela ataques en monstruos.");
        SKILL_DESCRIPTIONS.put("warcry", "Otorga +10% de resistencia y absorción a todos los aliados cercanos durante 6 segundos.");
        SKILL_DESCRIPTIONS.put("frenzy", "+20% de daño físico infligido pero recibes +15% de daño extra durante 6 segundos.");
        SKILL_DESCRIPTIONS.put("crushing-blow", "Requiere hacha en mano. El próximo ataque cuerpo a cuerpo inflige x1.5 de daño y aplica Lentitud por 3s.");
        SKILL_DESCRIPTIONS.put("bleeding-strike", "Requiere hacha. El próximo golpe aplica 3 acumulaciones de Sangrado que dañan vida directo cada segundo.");
        SKILL_DESCRIPTIONS.put("cleave", "Golpe en abanico frontal (4b) con hacha que inflige 5.0 de daño y empuja a todos los enemigos en el frente.");
        SKILL_DESCRIPTIONS.put("bandage", "Autocuración física directa de 4.0 de vida. Se reduce a la mitad si sufres de Herida Profunda.");
        SKILL_DESCRIPTIONS.put("seismic-shout", "Onda sísmica (7b) que inflige 8.0 de daño, empuja violentamente y ralentiza a todos los enemigos.");
        SKILL_DESCRIPTIONS.put("shadow-step", "Teletransporte a la espalda (8b). Próximo golpe x1.6 y rompe escudo 3s si conecta bloqueado.");
        SKILL_DESCRIPTIONS.put("smoke-bomb", "Otorga Invisibilidad y Velocidad II durante 4 segundos para escape o reposicionamiento táctico.");
        SKILL_DESCRIPTIONS.put("bleed-cut", "El próximo golpe cuerpo a cuerpo aplica 2 acumulaciones de Sangrado por 5 segundos.");
        SKILL_DESCRIPTIONS.put("backstab", "Próximo golpe: si conecta por la espalda o en sigilo inflige x2.2 de daño crítico (de frente x1.1).");
        SKILL_DESCRIPTIONS.put("curse", "Lanza una maldición a distancia (10b) que inflige Ceguera (4s) y Debilidad II (6s) al objetivo.");
        SKILL_DESCRIPTIONS.put("silent-reaper", "Asalto sombrío fulminante que inflige 12.0 de daño crítico directo y silencia al rival.");
        SKILL_DESCRIPTIONS.put("arcane-bolt", "Proyectil arcano rápido que inflige 6.0 de daño mágico puro ignorando escudos físicos.");
        SKILL_DESCRIPTIONS.put("arcane-veil", "Barrera mágica que otorga 4 corazones de Absorción y empuja a los rivales cercanos.");
        SKILL_DESCRIPTIONS.put("debilitating-curse", "Rayo mágico a 12 bloques que inflige 4.0 de daño puro y aplica Herida Profunda (-50% curación) 8s.");
        SKILL_DESCRIPTIONS.put("freeze", "Proyectil de escarcha que inflige 4.0 de daño puro, congela al objetivo y aplica Lentitud IV por 4s.");
        SKILL_DESCRIPTIONS.put("entangle", "Invoca raíces arcanas a distancia (12b) que inmovilizan por completo al objetivo y anulan su salto por 3s.");
        SKILL_DESCRIPTIONS.put("arcane-storm", "Lluvia de energía arcana en área (10b) que desata 6 pulsos consecutivos de daño mágico puro.");
        SKILL_DESCRIPTIONS.put("prayer", "Cura 6.0 de salud al aliado en la mira (8b) o a ti mismo si no hay objetivo.");
        SKILL_DESCRIPTIONS.put("growth", "Aplica Regeneración II por 5 segundos al aliado en la mira o a ti mismo.");
        SKILL_DESCRIPTIONS.put("purify", "Limpia instantáneamente todas las acumulaciones de Sangrado y Herida Profunda del objetivo o de ti.");
        SKILL_DESCRIPTIONS.put("holy-shout", "Onda expansiva sagrada (6b) que empuja e inflige 5.0 de daño mágico puro a todos los enemigos.");
        SKILL_DESCRIPTIONS.put("wisdom", "Curación grupal (8b): restaura 4.0 de vida y otorga Regeneración II por 5s a todos los aliados.");
        SKILL_DESCRIPTIONS.put("resurrection", "Detecta al aliado más crítico y le otorga una sanación de emergencia masiva (14.0 HP).");
    }

    public static void open(Player player) {
        MessageManager messages = WarriorClasses.getInstance().getMessageManager();
        // The profile is looked up by UUID on each open, so the menu reflects the current tier and
        // prepared list.
        PlayerClassProfile profile = WarriorClasses.getInstance().getProfileManager().getProfile(player.getUniqueId());

        // A player without a class gets a message and no menu.
        if (profile.getCurrentClass() == null) {
            messages.send(player, "class.not-chosen");
            return;
        }

        SkillMenuHolder holder = new SkillMenuHolder();
        String title = ChatColor.translateAlternateColorCodes('&', messages.getRaw("skillmenu.title"));
        // The holder is created first and handed the inventory afterward, because createInventory
        // needs the holder.
        Inventory inventory = Bukkit.createInventory(holder, SIZE, title);
        holder.setInventory(inventory);

        ItemStack filler = createFiller();
        // Every slot is filled first, and skill icons then overwrite their slots, so unused middle
        // slots stay panes.
        for (int i = 0; i < SIZE; i++) {
            inventory.setItem(i, filler);
        }

        // Slot-to-id pairs come from getSlotMapping, so the icons follow its order.
        Map<Integer, String> slotMap = getSlotMapping(profile.getCurrentClass());
        for (Map.Entry<Integer, String> entry : slotMap.entrySet()) {
            String skillId = entry.getValue();
            Skill skill = WarriorClasses.getInstance().getSkills().get(skillId);
            boolean prepared = profile.getPreparedSkills().contains(skillId);
            // A skill is locked while the profile tier is below its requirement, for example tier
            // 2 against silent-reaper's 3. A missing registry entry gets defaults: unlocked, not
            // signature, tier 1 and no cooldown.
            boolean locked = skill != null && profile.getTier() < skill.getRequiredTier();
            boolean signature = skill != null && skill.isSignature();
            int reqTier = skill != null ? skill.getRequiredTier() : 1;
            int cd = skill != null ? skill.getCooldownSeconds() : 0;
            
            inventory.setItem(entry.getKey(), createSkillIcon(skillId, prepared, locked, signature, reqTier, cd));
        }

        player.openInventory(inventory);
    }

    /**
     * Walks the registry keys in their iteration order, keeps the skills whose required class
     * matches, and assigns them to SLOTS in turn; the LinkedHashMap keeps the slots in ascending
     * order. For example, if a class has nine skills, the first seven found fill slots 10 to 16
     * and the last two are not shown.
     */
    public static Map<Integer, String> getSlotMapping(WarriorClass warriorClass) {
        Map<Integer, String> slotMap = new LinkedHashMap<>();
        int index = 0;
        // Se obtienen todas las habilidades existentes del sistema
        for (String skillId : WarriorClasses.getInstance().getSkills().keySet()) {
            Skill skill = WarriorClasses.getInstance().getSkills().get(skillId);
            if (skill != null && skill.getRequiredClass() == warriorClass) {
                if (index < SLOTS.length) {
                    slotMap.put(SLOTS[index], skillId);
                    index++;
                }
            }
        }
        return slotMap;
    }

    private static ItemStack createFiller() {
        ItemStack filler = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta meta = filler.getItemMeta();
        // A single space as the name leaves the pane without a visible title.
        meta.setDisplayName(" ");
        filler.setItemMeta(meta);
        return filler;
    }

    private static ItemStack createSkillIcon(String skillId, boolean prepared, boolean locked, boolean signature, int reqTier, int cooldownSeconds) {
        MessageManager messages = WarriorClasses.getInstance().getMessageManager();
        Material mat;
        // Locked takes precedence over signature, which takes precedence over prepared, so a
        // signature skill below its tier shows as gray dye rather than a nether star.
        if (locked) {
            mat = Material.GRAY_DYE;
        } else if (signature) {
            mat = Material.NETHER_STAR;
        } else {
            // Unlocked, non-signature skills use an enchanted book when prepared and a plain book
            // otherwise.
            mat = prepared ? Material.ENCHANTED_BOOK : Material.BOOK;
        }

        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();

        String displayName = messages.getRaw("skills." + skillId + ".display_name");
        // Without a display name message, the raw id is shown.
        if (displayName == null || displayName.isEmpty()) {
            displayName = skillId;
        }

        if (locked) {
            meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', "&7" + displayName + " &c[Tier " + reqTier + "]"));
        } else if (signature) {
            // The signature label always reads Tier 3, whatever reqTier holds.
            meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', "&6★ " + displayName + " &e[Firma Tier 3]"));
        } else if (prepared) {
            meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', "&a✔ " + displayName));
        } else {
            meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', "&e" + displayName));
        }

        List<String> lore = new ArrayList<>();
        String description = messages.getRaw("skills." + skillId + ".description");
        // Null, empty, or a value starting with the key prefix skills. all count as no
        // description, and the built-in text or a generic line is used instead.
        if (description == null || description.isEmpty() || description.startsWith("skills.")) {
            description = SKILL_DESCRIPTIONS.getOrDefault(skillId, "Habilidad de combate.");
        }
        
        // The description is prefixed with &7, and any color codes inside it are translated as
        // well.
        lore.add(ChatColor.translateAlternateColorCodes('&', "&7" + description));
        lore.add("");

        // The type line marks signature skills first, then any active skill that needs a tier
        // above 1, for example (Tier 2).
        if (signature) {
            lore.add(ChatColor.translateAlternateColorCodes('&', "&8▸ &6Tipo: &eHabilidad de Firma (Tier 3)"));
        } else if (reqTier > 1) {
            lore.add(ChatColor.translateAlternateColorCodes('&', "&8▸ &7Tipo: &eActiva &7(Tier " + reqTier + ")"));
        } else {
            lore.add(ChatColor.translateAlternateColorCodes('&', "&8▸ &7Tipo: &eActiva"));
        }

        // A zero cooldown, which is also the default for a missing skill, leaves out the cooldown
        // line.
        if (cooldownSeconds > 0) {
            lore.add(ChatColor.translateAlternateColorCodes('&', "&8▸ &7Recarga: &f" + cooldownSeconds + "s"));
        }
        
        lore.add("");

        // The status lines follow the same precedence as the name, and only unlocked,
        // non-signature skills get a click hint.
        if (locked) {
            lore.add(ChatColor.translateAlternateColorCodes('&', "&c✖ Bloqueado: Requiere alcanzar el Tier " + reqTier));
        } else if (signature) {
            lore.add(ChatColor.translateAlternateColorCodes('&', "&6★ Siempre activa &7(no ocupa ranura)"));
        } else if (prepared) {
            lore.add(ChatColor.translateAlternateColorCodes('&', "&a✔ PREPARADA"));
            lore.add(ChatColor.translateAlternateColorCodes('&', "&8(Toca o haz clic para desequipar)"));
        } else {
            lore.add(ChatColor.translateAlternateColorCodes('&', "&7✖ No preparada"));
            lore.add(ChatColor.translateAlternateColorCodes('&', "&e▶ Toca o haz clic para preparar"));
        }

        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }
}
