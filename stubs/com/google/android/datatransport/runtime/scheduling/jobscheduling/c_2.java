// Stand-in for the event transport runtime's work-scheduler setting type (obfuscated name c_2),
// which SchedulerFactory hands to SystemJobPlanner. The project calls none of its members.
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

public class c_2 {
}
