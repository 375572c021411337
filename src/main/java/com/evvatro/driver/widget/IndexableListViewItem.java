package com.evvatro.driver.widget;

import java.util.List;

/**
 * Equality for lookup is by OFF_Id plus Id, while ordering is by name, so two items can sort equal
 * yet be different entries.
 */
public class IndexableListViewItem implements Comparable<IndexableListViewItem>
{
    // Entity identifier
    private int _OFF_Id;

    // Item identifier
    private int _Id;

    // Item name
    private String _Name;

	// Item header
	private boolean _isSectionHeader;

    // Exclude from fast scroll
    private boolean _excludeFromFastScroll;

    // ** Constructor
    // OFF_Id: entity identifier
    // id: item identifier
    // name: item name
    public IndexableListViewItem(int OFF_Id, String name, int id, boolean sectionHeader, boolean excludeFromFastScroll)
    {
        _OFF_Id = OFF_Id;
        _Name = name;
        _Id = id;
	    _isSectionHeader = sectionHeader;
        _excludeFromFastScroll = excludeFromFastScroll;
    }

    // ** toString()
    @Override
    public String toString()
    {
        return _Name;
    }

    // ** CompareTo()
	// compare on name, ascending order
    @Override
    public int compareTo(IndexableListViewItem entity)
    {
        // Case-insensitive, so names differing only in case compare as 0. A null name on either
        // side throws NullPointerException.
        return _Name.compareToIgnoreCase(entity._Name);
    }

    // ** Find current (this) object in give list. Return the index of 
    // found object.
    // If not found => return -1.
    public int FindObjectInList(final List<IndexableListViewItem> _listToSet)
    {
        for (int i = 0; i < _listToSet.size(); i++)
        {
            // Matches on both identifiers and ignores the name. The first match wins, so
            // duplicates give the lowest index, and an empty list gives -1.
            if (_listToSet.get(i).getOFF_Id() == this._OFF_Id && _listToSet.get(i).getId() == this._Id)
            {
                return i;
            }
        }

        return -1;
    }

    public int getOFF_Id()
    {
        return _OFF_Id;
    }

    public int getId()
    {
        return _Id;
    }

	public boolean isHeader() {
		return _isSectionHeader;
	}

    public boolean excludeFromFastScroll()
    {
        return _excludeFromFastScroll;
    }
}
