/* Stand-in for the host's management: a component that the host manages. */
package com.eibus.management;

public interface IManagedComponent {
}
