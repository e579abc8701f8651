/*
 * Holds a bucket name with the set of channel ids it contains.
 */
package obvirel.TVGuide

import java.util.HashSet

data class Bucket(val name: String, val ids: HashSet<String> = HashSet())
