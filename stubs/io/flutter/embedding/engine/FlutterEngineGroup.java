// Stand-in for the Flutter embedding's engine group: enginecache.FlutterEngineGroupCache only
// keeps groups by id and calls no member.
package io.flutter.embedding.engine;

public class FlutterEngineGroup {
}
