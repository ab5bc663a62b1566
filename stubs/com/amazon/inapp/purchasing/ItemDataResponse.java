/* Stand-in for Amazon's in-app purchasing (billing): a response whose content no caller reads. */
package com.amazon.inapp.purchasing;

public class ItemDataResponse {
}
