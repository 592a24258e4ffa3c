/*
 * Lists the share channels, each pairing a display name with a single-bit flag value (None is
 * zero), so channels can be combined into a bitmask and tested with a bitwise AND.
 */
package com.selvetix.htkjtrip.share;

public enum ShareType
{
    ShareTypeNone("None", 0x00000000),
    ShareTypeWeixinFriend("WeixinFriend", 0x00000001),
    ShareTypeWeixinCircle("WeixinCircle", 0x00000002),
    ShareTypeSinaWeibo("SinaWeibo", 0x00000004),
    ShareTypeQQ("QQ", 0x00000008),
    ShareTypeQQZone("QQZone", 0x00000010),
    ShareTypeSMS("SMS", 0x00000020),
    ShareTypeEmail("Email", 0x00000040),
    ShareTypeCopy("Copy", 0x00000080),
    ShareTypeOSMore("OSMore", 0x00000100),
    ShareTypeCancel("Cancel", 0x00000200),
    ShareTypeCancelTotal("CancelTotal", 0x00000400),
    ShareTypeIM("IM", 0x00000800),
    ShareTypeWXWork("WXWork", 0x00001000);

    private String name;
    private int    value;

    private ShareType(String name, int value)
    {
        this.name = name;
        this.value = value;
    }

    /**
     * Compares the given name with each constant's name in declaration order. An unknown or null
     * name yields ShareTypeNone rather than null.
     */
    public static ShareType getShareTypeByName(String shareName)
    {
        for (ShareType type : ShareType.values())
        {
            if (type.getName().equals(shareName))
            {
                return type;
            }
        }
        return ShareTypeNone;
    }

    public String getName()
    {
        return name;
    }

    public int getValue()
    {
        return value;
    }
}
