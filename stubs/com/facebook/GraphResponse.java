/* Stand-in for the Facebook SDK's GraphResponse (see GraphRequest): a failed Graph API answer. */
package com.facebook;

public class GraphResponse {
    @Override
    public String toString() {
        return "{GraphResponse: error: the Graph API is not available}";
    }
}
