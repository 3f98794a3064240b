// Stand-in for the SignalR Java client LogLevel.
package microsoft.aspnet.signalr.client;

public enum LogLevel {
    Critical, Information, Verbose
}
