#!/bin/sh
# Converts a video to MP4 (H.264/AAC) and writes its first frame as PNG cover, with ffmpeg.
# Usage: video2mp4.sh -i source -o target.mp4 -c cover.png
while getopts i:o:c: opt; do
  case $opt in
    i) src=$OPTARG ;;
    o) out=$OPTARG ;;
    c) cover=$OPTARG ;;
    *) exit 1 ;;
  esac
done
[ -n "$src" ] && [ -n "$out" ] && [ -n "$cover" ] || exit 1

ffmpeg -nostdin -v error -y -i "$src" -c:v libx264 -pix_fmt yuv420p -c:a aac -movflags +faststart "$out" || exit 1
ffmpeg -nostdin -v error -y -i "$out" -frames:v 1 "$cover" || exit 1
