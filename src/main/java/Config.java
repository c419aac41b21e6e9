/**
 * The game options, kept in Settings.
 */
public final class Config {

    private static Config instance;

    /** Settings keys of the on/off options, in the order of Strings.optionNames. */
    public static final String[] OPTION_KEYS = {"autoHp", "autoMp", "autoFood", "autoSkill", "autoRevive",
            "pickMoney", "pickPotion", "pickAll", "pickNothing"};

    public static Config getInstance() {
        if (instance == null) {
            instance = new Config();
        }
        return instance;
    }

    public final void load(Settings settings) {
        // Only a stored 1 counts as on, so a missing key means off.
        GameCharacter.autoHpEnabled = settings.getInt("autoHp", 0) == 1;
        GameCharacter.autoMpEnabled = settings.getInt("autoMp", 0) == 1;
        GameCharacter.autoFoodEnabled = settings.getInt("autoFood", 0) == 1;
        GameCharacter.autoSkillEnabled = settings.getInt("autoSkill", 0) == 1;
        GameCharacter.autoReviveEnabled = settings.getInt("autoRevive", 0) == 1;
        GameCharacter.pickMoney = settings.getInt("pickMoney", 0) == 1;
        GameCharacter.pickPotion = settings.getInt("pickPotion", 0) == 1;
        GameCharacter.pickAll = settings.getInt("pickAll", 0) == 1;
        GameCharacter.pickNothing = settings.getInt("pickNothing", 0) == 1;
        // The thresholds default to 20 % for potions and 70 for food. They are not in OPTION_KEYS,
        // so toggle never changes them.
        GameCharacter.hpPotionPct = settings.getInt("hpPotionPct", 20);
        GameCharacter.mpPotionPct = settings.getInt("mpPotionPct", 20);
        GameCharacter.foodLevel = settings.getInt("foodLevel", 70);
    }

    public final boolean isOn(int option) {
        return Settings.get().getInt(OPTION_KEYS[option], 0) == 1;
    }

    /** Turns the option over, keeps it in Settings and applies it. */
    public final void toggle(int option) {
        // The value is written as 0 or 1, flushed so it survives a restart, then applied to
        // GameCharacter through load.
        Settings.get().setInt(OPTION_KEYS[option], isOn(option) ? 0 : 1);
        Settings.flush();
        load(Settings.get());
    }

    /** Takes the stored options again, dropping changes that were not saved. */
    public final void open() {
        load(Settings.get());
    }
}
