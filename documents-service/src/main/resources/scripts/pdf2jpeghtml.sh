#!/bin/sh
# Renders the pages of a PDF as JPEG images (pdftoppm) into the target folder and writes an
# index.html showing them; at most pageLimit pages are rendered.
# Arguments: source target tmpDir pageLimit containerVersion
# Exit codes: 0 converted, 1 conversion failed, 2 source is no PDF.
src=$1
target=$2
limit=$4

[ "$(file -b --mime-type "$src")" = application/pdf ] || exit 2
mkdir -p "$target" || exit 1
pdftoppm -jpeg -r 96 -l "$limit" "$src" "$target/page" || exit 1

{
  echo '<!DOCTYPE html>'
  echo '<html><head><meta charset="utf-8"><title>Document</title></head><body>'
  for page in $(cd "$target" && ls page-*.jpg | sort -t- -k2 -n); do
    echo "<div><img src=\"$page\" alt=\"$page\"></div>"
  done
  echo '</body></html>'
} > "$target/index.html" || exit 1
