/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.torritro.ishare.eip.admin.starter.cache.ehcache;

public class EhcacheCache {

}
