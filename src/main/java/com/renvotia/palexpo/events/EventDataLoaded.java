package com.renvotia.palexpo.events;

/**
 * Goal: Bus event signalling that data has been loaded
 */
public class EventDataLoaded {
}
