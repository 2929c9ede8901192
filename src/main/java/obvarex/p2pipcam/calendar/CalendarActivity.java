package obvarex.p2pipcam.calendar;

import obvarex.p2pwificam.client.BaseActivity;

public class CalendarActivity extends BaseActivity {
}
