import java.util.Vector;

/**
 * Holds the contact groups and contacts and provides convenience access
 */
public final class ContactList
{
  /**
   * Groups and contacts to display
   */
  public Vector items = new Vector();

  /**
   * Singleton instance
   */
  private static ContactList instance = null;

  /**
   * Index of currently selected item
   */
  public int selectedIndex = 0;

  public static boolean reloading = false;

  public static boolean requesting = false;

  public static boolean drawing = false;

  public static boolean reloadWanted = false;

  /**
   * Names that are highlighted when the contacts are listed
   */
  public Vector names = new Vector();

  /**
   * Select next item in list
   */
  public final void next()
  {
    // Wraps past the last item back to 0; on an empty list this also gives 0.
    this.selectedIndex++;
    if (this.selectedIndex > this.items.size() - 1)
      this.selectedIndex = 0;
  }

  /**
   * Select previous item
   */
  public final void previous()
  {
    // Wraps below 0 to the last item; on an empty list this leaves -1.
    this.selectedIndex--;
    if (this.selectedIndex < 0)
      this.selectedIndex = this.items.size() - 1;
  }

  /**
   * Set selected index
   * @param index  new index
   */
  public final void setSelectedIndex(int index)
  {
    this.selectedIndex = index;
  }

  /**
   * Select specified item
   */
  public final void select(ContactEntry item)
  {
    // Vector.indexOf gives -1 when the item is absent, which getSelected cannot index.
    this.selectedIndex = this.items.indexOf(item);
  }

  /**
   * Select last item
   */
  public final void selectLast()
  {
    this.selectedIndex = this.items.size() - 1;
  }

  /**
   * Get singleton instance of contact list
   */
  public static ContactList getInstance()
  {
    if (instance == null)
      return instance = new ContactList();
    else
      return instance;
  }

  /**
   * Default constructor
   */
  public ContactList()
  {
    // initialise the contact groups, order matters!
    this.items.addElement(new ContactEntry(Strings.firstGroup[0], 0));
    // Group types skip 2, which addItem gives to contacts; ScrollListScreen offers delete only for
    // type 2.
    this.items.addElement(new ContactEntry(Strings.secondGroup[0], 1));
    this.items.addElement(new ContactEntry(Strings.thirdGroup[0], 3));
    this.items.addElement(new ContactEntry(Strings.fourthGroup[0], 4));

    // add the description lines of the groups
    ContactEntry item;
    (item = findItem(Strings.thirdGroup[0])).addLine("c8" + Strings.thirdGroup[1]);
    // Must follow the addElement calls above, since findItem only sees entries already in items.
    // Group names must differ, because findItem returns the first match.
    item.addLine("c8" + Strings.thirdGroup[2]);
    item.addLine("c8" + Strings.thirdGroup[3]);
    findItem(Strings.secondGroup[0]).addLine("c8" + Strings.secondGroup[1]);
    findItem(Strings.fourthGroup[0]).addLine("c8" + Strings.fourthGroup[1]);
    findItem(Strings.firstGroup[0]).addLine("c8" + Strings.firstGroup[1]);
  }

  /**
   * Find and return item in list by name
   * @param name  name of the item
   */
  public final ContactEntry findItem(String name)
  {
    ContactEntry item;
    // Linear scan; the first entry with an equal name wins, and null means none matched.
    for (int i = 0; i < this.items.size(); i++)
      if ((item = (ContactEntry) this.items.elementAt(i)).name.equals(name))
        return item;

    // we didn't find item with such name
    return null;
  }

  /**
   * Set the details of an item, adding the item if it doesn't exist
   * @param username  name of the item
   */
  public final void setItemText(String username, String online, String donator)
  {
    ContactEntry item;
    // Adds only when missing, so repeated calls update one entry instead of duplicating it.
    if ((item = this.findItem(username)) == null)
      item = this.addItem(username);

    item.setDetails(online, donator);
  }

  /**
   * Return selected item
   */
  public final ContactEntry getSelected()
  {
    // Throws when selectedIndex is -1 or past the end, for example after select() misses or
    // previous() on an empty list.
    return (ContactEntry) this.items.elementAt(this.selectedIndex);
  }

  /**
   * Add new item to list
   * @param username  user name of item
   */
  public final ContactEntry addItem(String username)
  {
    // Type 2 marks a user contact, as opposed to the group headers.
    ContactEntry item = new ContactEntry(
        username, 2);
    if(!GameEngine.touchMode)
    {
      item.addLine(
          "c2" + Strings.newContactLine);
    }
    this.items.addElement(item);

    return item;
  }

  /**
   * Add name to this list
   * @param name  name to add
   */
  public final void addName(String name)
  {
    // Keeps names free of duplicates; the comparison is case-sensitive.
    for (int i = 0; i < this.names.size(); i++)
      if (((String) this.names.elementAt(i)).equals(name))
        return;

    this.names.addElement(name);
  }

  /**
   * Remove name from this list
   * @param aName  name to remove
   */
  public final void removeName(String aName)
  {
    for (int i = 0; i < this.names.size(); i++)
      if (((String) this.names.elementAt(i)).equals(aName))
      {
        // Stopping at the first match is enough because addName never stores a name twice.
        this.names.removeElementAt(i);
        break;
      }
  }

  /**
   * Reset instance
   */
  public static void resetInstance()
  {
    // The next getInstance builds a fresh list holding only the four groups.
    instance = null;
  }
}
