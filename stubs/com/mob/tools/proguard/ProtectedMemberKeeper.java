// Stands in for MobTools (com.mob.tools, helper library of the sign-in and sharing service, not to
// be had): a marker interface.
package com.mob.tools.proguard;

public interface ProtectedMemberKeeper {
}
