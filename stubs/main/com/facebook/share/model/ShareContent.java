// Stand-in for the Facebook Android SDK's sharing (com.facebook.share), which needs Facebook's servers.
package com.facebook.share.model;

public abstract class ShareContent {
}
