/*
 * Holds one nearby device: its Bluetooth address and the ext JSON text built from its advertised
 * mood.
 */
package de.brivoto.nahbar;

/** Eine Person in der Naehe. */
final class Peer {

    final String id;
    final String ext;

    Peer(String id, String ext) {
        this.id = id;
        this.ext = ext;
    }
}
