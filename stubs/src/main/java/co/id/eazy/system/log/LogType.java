/*
 * Stand-in for the maker's logging library (co.id.eazy): the kinds of log line the program writes.
 */
package co.id.eazy.system.log;

public enum LogType {
    ERROR, STREAM
}
