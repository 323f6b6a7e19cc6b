/*
 * Subclasses the library's app interface implementation without adding or overriding anything.
 */
package com.mibenex.almightyvolumekeys;

import com.mibenex.volumekeyresponse.VkrAppInterfaceImpl;

public class AppInterface extends VkrAppInterfaceImpl {
}
