/*
 * Declares a public class in this package that has no members.
 */
package com.mibenex.volumekeyresponse.vkrbaseapp;

public class VkrAppConstants {
}
