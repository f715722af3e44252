/*
 * Names three kinds of storage location: external, SD card and USB disk.
 */
package grant.contacts.export.file;

public enum StorageType
{
    EXTERNAL,
    SD_CARD,
    USB_DISK
}
