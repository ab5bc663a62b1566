/* Stand-in for Amazon's in-app purchasing (billing): the kinds of item sold. */
package com.amazon.inapp.purchasing;

public class Item {
    public enum ItemType { CONSUMABLE, ENTITLED, SUBSCRIPTION }
}
