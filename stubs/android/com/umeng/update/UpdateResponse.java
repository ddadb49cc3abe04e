// Stand-in for Umeng update's UpdateResponse: the details of a new version (there is none here).
package com.umeng.update;

public class UpdateResponse {
}
