// Stand-in for Verax NMS's kinds of credential a probing module asks for: the one this plug-in uses.
package com.veraxsystems.eNetworkManagementSystem.enums;

public enum CredentialType {
    NO_CREDENTIAL
}
