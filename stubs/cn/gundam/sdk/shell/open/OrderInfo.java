/* Stand-in for the channel game SDK. */
package cn.gundam.sdk.shell.open;

public class OrderInfo {
}
