// Stands in for Flutter's v1-embedding io.flutter.app.FlutterApplication (Flutter's engine jars are not served):
// a plain android.app.Application. It starts no Flutter engine; no Flutter code runs in this build.
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
}
