/**
 * UI texts of the two languages of languageNames; load() switches them to languageIndex.
 */
public final class Strings {

    public static final String[] languageNames = {"Ti\u1ebfng Vi\u1ec7t", "English"};
    public static byte languageIndex;

    public static String languageTitle;
    public static String selectLabel;
    public static String backLabel;
    public static String okLabel;
    public static String startLabel;
    public static String waitText;
    public static String defaultMessage;
    public static String connectFailed;
    public static String nameLabel;
    public static String[] genderNames;
    public static String[] infoLabels;
    public static String[] entryLabels;
    public static String[] rankNames;
    public static String partyLabel;
    public static String partySuffix;
    public static String shopOpen;
    public static String shopClosed;
    public static String targetTooFar;
    public static String boxReceived;
    public static String boxGave;
    public static String boxTo;
    public static String sendLabel;
    public static String cancelLabel;
    public static String closeLabel;
    public static String deleteLabel;
    public static String addContactLabel;
    public static String peepListLabel;
    public static String newContactLine;
    public static String menuLabel;
    public static String chatLabel;
    public static String allLabel;
    public static String friendsLabel;
    public static String bagLabel;
    public static String optionsLabel;
    public static String[] firstGroup;
    public static String[] secondGroup;
    public static String[] thirdGroup;
    public static String[] fourthGroup;
    public static String sortLabel;
    public static String onLabel;
    public static String offLabel;
    public static String[] optionNames;

    static {
        load();
    }

    public static void load() {
        boolean en = languageIndex == 1;
        languageTitle = en ? "Language" : "Ng\u00f4n ng\u1eef";
        selectLabel = en ? "Select" : "Ch\u1ecdn";
        backLabel = en ? "Back" : "Tr\u1edf v\u1ec1";
        okLabel = "OK";
        startLabel = en ? "Start" : "B\u1eaft \u0111\u1ea7u";
        waitText = en ? "Please wait..." : "Xin ch\u1edd...";
        defaultMessage = en ? "Welcome" : "Ch\u00e0o m\u1eebng";
        connectFailed = en ? "Cannot connect" : "Kh\u00f4ng k\u1ebft n\u1ed1i \u0111\u01b0\u1ee3c";
        nameLabel = en ? "Name" : "T\u00ean";
        genderNames = en ? new String[]{"Male", "Female"} : new String[]{"Nam", "N\u1eef"};
        infoLabels = en ? new String[]{"Name", "Score"} : new String[]{"T\u00ean", "\u0110i\u1ec3m"};
        entryLabels = en
                ? new String[]{"x", "buy", "sell", "trade", "give", "gift", "drop"}
                : new String[]{"x", "mua", "b\u00e1n", "\u0111\u1ed5i", "t\u1eb7ng", "qu\u00e0", "r\u01a1i"};
        rankNames = en
                ? new String[]{"", "Elite", "Champion", "Boss"}
                : new String[]{"", "Tinh anh", "Th\u1ee7 l\u0129nh", "Tr\u00f9m"};
        partyLabel = en ? "Party of" : "Nh\u00f3m c\u1ee7a";
        partySuffix = en ? "(party)" : "(nh\u00f3m)";
        shopOpen = en ? "Shop open" : "\u0110ang b\u00e1n";
        shopClosed = en ? "Shop closed" : "\u0110\u00e3 \u0111\u00f3ng";
        targetTooFar = en ? "Target too far" : "M\u1ee5c ti\u00eau qu\u00e1 xa";
        boxReceived = en ? "Received" : "Nh\u1eadn \u0111\u01b0\u1ee3c";
        boxGave = en ? "Opened" : "M\u1edf";
        boxTo = en ? "from" : "t\u1eeb";
        sendLabel = en ? "Send" : "G\u1eedi";
        cancelLabel = en ? "Cancel" : "H\u1ee7y";
        closeLabel = en ? "Close" : "\u0110\u00f3ng";
        deleteLabel = en ? "Delete" : "X\u00f3a";
        addContactLabel = en ? "Add friend" : "Th\u00eam b\u1ea1n";
        peepListLabel = en ? "Peep list" : "Danh s\u00e1ch xem";
        newContactLine = en ? "New friend" : "B\u1ea1n m\u1edbi";
        menuLabel = "Menu";
        chatLabel = en ? "Chat" : "Tr\u00f2 chuy\u1ec7n";
        allLabel = en ? "all" : "t\u1ea5t c\u1ea3";
        friendsLabel = en ? "Friends" : "B\u1ea1n b\u00e8";
        bagLabel = en ? "Bag" : "T\u00fai \u0111\u1ed3";
        optionsLabel = en ? "Options" : "T\u00f9y ch\u1ecdn";
        firstGroup = en
                ? new String[]{"Friends", "Your friends"}
                : new String[]{"B\u1ea1n b\u00e8", "B\u1ea1n c\u1ee7a b\u1ea1n"};
        secondGroup = en
                ? new String[]{"Clan", "Your clan"}
                : new String[]{"Bang h\u1ed9i", "Bang c\u1ee7a b\u1ea1n"};
        thirdGroup = en
                ? new String[]{"Strangers", "People who", "added you", "as a friend"}
                : new String[]{"Ng\u01b0\u1eddi l\u1ea1", "Ng\u01b0\u1eddi \u0111\u00e3", "k\u1ebft b\u1ea1n", "v\u1edbi b\u1ea1n"};
        fourthGroup = en
                ? new String[]{"Blocked", "Blocked players"}
                : new String[]{"Ch\u1eb7n", "Ng\u01b0\u1eddi b\u1ecb ch\u1eb7n"};
        sortLabel = en ? "Sort" : "S\u1eafp x\u1ebfp";
        onLabel = en ? "on" : "b\u1eadt";
        offLabel = en ? "off" : "t\u1eaft";
        // in the order of Config.OPTION_KEYS
        optionNames = en
                ? new String[]{"Auto HP", "Auto MP", "Auto food", "Auto buff", "Auto revive",
                        "Pick gold", "Pick potions", "Pick all", "Pick nothing"}
                : new String[]{"T\u1ef1 \u0111\u1ed9ng HP", "T\u1ef1 \u0111\u1ed9ng MP", "T\u1ef1 \u0103n", "T\u1ef1 buff", "T\u1ef1 h\u1ed3i sinh",
                        "Nh\u1eb7t v\u00e0ng", "Nh\u1eb7t thu\u1ed1c", "Nh\u1eb7t t\u1ea5t c\u1ea3", "Kh\u00f4ng nh\u1eb7t"};
    }
}
