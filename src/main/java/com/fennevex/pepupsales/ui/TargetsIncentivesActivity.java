package com.fennevex.pepupsales.ui;

/**
 * Lists the salesman's targets and incentives as the last sync stored them.
 */
public class TargetsIncentivesActivity extends DisciplineDeviationsListActivity {

	@Override
	protected String table() {
		return "target_incentive";
	}
}
