/* Stand-in for the channel game SDK. */
package cn.gundam.sdk.shell.exception;

public class AliLackActivityException extends Exception {
}
