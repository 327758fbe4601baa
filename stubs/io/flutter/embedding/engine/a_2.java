// Stand-in for the Flutter embedding's engine (io.flutter.embedding.engine.a_2 as the project
// names it): enginecache.FlutterEngineCache only keeps engines by id and calls no member.
package io.flutter.embedding.engine;

public class a_2 {
}
