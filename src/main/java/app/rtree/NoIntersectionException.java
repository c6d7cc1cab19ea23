package app.rtree;

/**
 * Dieses Subklasse von Exception beschreibt ein Fehler, wenn zwei Umrisse in einer Berechnung keine Schnittmenge haben.
 */
public final class NoIntersectionException extends Exception {}
