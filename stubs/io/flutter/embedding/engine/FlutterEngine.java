// Stand-in for the Flutter embedding's engine: enginecache.FlutterEngineCache only keeps engines
// by id and calls no member.
package io.flutter.embedding.engine;

public class FlutterEngine {
}
