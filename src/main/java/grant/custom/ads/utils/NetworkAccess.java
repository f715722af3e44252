/*
 * Declares an empty public class with no fields or methods.
 */
package grant.custom.ads.utils;

public class NetworkAccess {

}
