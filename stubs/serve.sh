#!/usr/bin/env bash
# Stand-in for the question bank's outside image host: a plain static HTTP server on localhost that
# serves the placeholder pictures in stubs/images (the URLs in assets/topics.json point here).
# Usage: bash stubs/serve.sh [port]   (default 8765)
cd "$(dirname "$0")/images" && exec python3 -m http.server "${1:-8765}" --bind 127.0.0.1
