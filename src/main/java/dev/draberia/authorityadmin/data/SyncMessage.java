package dev.draberia.authorityadmin.data;

/**
 * A state change published by one server for the others; ids grow with each message, so a poller
 * only needs the highest id it has seen.
 */
public record SyncMessage(int id, String action, String payload) {}
