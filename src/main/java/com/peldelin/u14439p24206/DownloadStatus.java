/*
 * Package-private enum of three download states, one meaning nothing downloaded yet.
 */
package com.peldelin.u14439p24206;

enum DownloadStatus {
	NOT_DOWNLOADED, SUCCESS, FAILED
}
